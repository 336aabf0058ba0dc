/*
 * Chooses the spacing and divider helper for a RecyclerView from its layout manager and defines
 * the contract both helpers follow. A GridLayoutManager gets the grid helper and any other
 * LinearLayoutManager gets the linear helper. The caller is expected to feed applyOffsets from
 * item-offset queries and drawDividers from canvas drawing. Both factories return anonymous
 * subclasses whose shouldDrawDivider accepts every view.
 */
package cc.norrozo.superdecoration

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

interface OrientationDecorationHelper {
    /**
     * Writes the four insets into outRect in place, using the item's adapter position and the
     * adapter's total item count to decide which edges it sits on.
     */
    fun applyOffsets(outRect: Rect, childAdapterPosition: Int, itemCount: Int)
    fun drawDividers(canvas: Canvas, builder: SuperOffsetDecoration.Builder, parent: RecyclerView, state: RecyclerView.State)
    fun shouldDrawDivider(view: View, parent: RecyclerView): Boolean

    companion object {

        fun createGridHelper(builder: SuperOffsetDecoration.Builder, layoutManager: LinearLayoutManager): OrientationDecorationHelper {
            return object : SimpleGridDecorationHelper(builder, layoutManager) {
                /**
                 * Accepting every view means the grid helper never filters children.
                 */
                override fun shouldDrawDivider(view: View, parent: RecyclerView): Boolean {
                    return true
                }
            }
        }

        fun createLinearHelper(builder: SuperOffsetDecoration.Builder, layoutManager: LinearLayoutManager): OrientationDecorationHelper {
            return object : SimpleLinearDecorationHelper(builder, layoutManager){
                /**
                 * The linear helper's drawDividers asks this for each attached child, so returning
                 * true gives every visible child its dividers.
                 */
                override fun shouldDrawDivider(view: View, parent: RecyclerView): Boolean {
                    return true
                }
            }
        }

        fun createHelper(builder: SuperOffsetDecoration.Builder, layoutManager: LinearLayoutManager):
                OrientationDecorationHelper {
            // GridLayoutManager is itself a LinearLayoutManager, so the grid case must be matched
            // first; reordering these branches would send grids to the linear helper.
            return when (layoutManager) {
                is GridLayoutManager -> {
                    createGridHelper(builder, layoutManager)
                }
                else -> {
                    createLinearHelper(builder, layoutManager)
                }
            }
        }
    }
}
