/*
 * Runnable task whose run method performs no work when executed.
 */
package image.compress;

public class CompressTask implements Runnable {

    @Override
    public void run() {
    }

}
