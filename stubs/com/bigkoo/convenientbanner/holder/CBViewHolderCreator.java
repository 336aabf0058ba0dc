/*
 * Stand-in for com.bigkoo.convenientbanner.holder.CBViewHolderCreator (com.bigkoo:convenientbanner, not
 * served by any registry). Only the member the app uses.
 */
package com.bigkoo.convenientbanner.holder;

/**
 * Makes a new page holder for each banner page. The object returned must be a
 * {@link com.bigkoo.convenientbanner.holder.Holder}.
 */
public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
