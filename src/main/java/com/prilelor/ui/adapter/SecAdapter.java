/*
 * Feeds a RecyclerView with a list of sections and turns each into one of three rows: an ad card
 * for type 10, a scan card when no current user is set, or a titled list whose inner adapter
 * depends on the section type. getItemViewType picks the view type, onCreateViewHolder turns it
 * into a holder class, and onBindViewHolder fills that holder from the same items list. setData
 * sorts the list in place before storing it and then redraws every row. Ad taps and ad removal are
 * passed to the AdsCloseLinster given in the constructor.
 */
package com.prilelor.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import com.prilelor.R;
import com.prilelor.constants.Constants;
import com.prilelor.model.dto.AdsDto;
import com.prilelor.model.dto.Sc;
import com.prilelor.ui.activity.LoginActivity;
import com.prilelor.ui.activity.ZxingActivity;
import com.prilelor.utils.ExtKt;
import com.prilelor.utils.ImageLoader;
import com.prilelor.utils.app.AppUtilsKt;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.tormevel.ui.widget.NoScrollListView;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SecAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied: setData sorts the caller's list in place and removeItem
     * deletes from it directly. It may be null, which getItemCount reports as zero rows.
     */
    public List<Sc<Object>> items;
    public Context context;
    /**
     * May be null; removeItem and onAdClicked check it before each call.
     */
    public AdsCloseLinster listener;

    public SecAdapter(@Nullable Context context, @Nullable List<Sc<Object>> items, AdsCloseLinster listener) {
        this.context = context;
        this.listener = listener;
        // Going through setData means the first list is sorted by type as well.
        setData(items);
    }

    public List<Sc<Object>> getData() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 10 gets its own view type; all other sections get type 1 when no user is set (scan
        // card) or the default type 0 otherwise (device list).
        return (items != null && items.get(position) != null && items.get(position).type == 10) ? 10 : (Constants.Companion.getCURRENT_USER() == null) ? 1 : super.getItemViewType(position);
    }

    public void setData(List<Sc<Object>> items) {
        // A null or empty list is stored as it is, without sorting. The sort is ascending by type
        // and stable, so types [10, 2, 5] become [2, 5, 10], which puts an ad section last, and
        // sections of equal type keep their order.
        if (items != null && !items.isEmpty())
            Collections.sort(items, new SortComparator());
        this.items = items;
        // Every row is redrawn because sorting can move any item.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        // The holder class decides the branch, not the type field; a ZxingHolder matches neither
        // branch and needs nothing at bind.
        if (holder instanceof DeviceListHolder) {
            DeviceListHolder deviceListHolder = (DeviceListHolder) holder;
            Sc section = items.get(position);
            deviceListHolder.titleView.setText(section.name);
            // For any other type no adapter is set here, so a recycled holder keeps whatever
            // adapter it had before.
            switch (section.type) {
                case 2:
                case 3:
                    // Types 2 and 3 share one adapter class, which is also passed the type value.
                    deviceListHolder.listView.setAdapter(new DeviceNoPayAdapter(context, section.data, section.type));
                    break;
                case 4:
                    // Only the type 4 section passes its extra fields (content, Time10s and the ad
                    // data) on to its adapter.
                    deviceListHolder.listView.setAdapter(new DeviceIsUsingAdapter(context, section.data, section.type, section.content, section.Time10s, section.adDto, section.adMap));
                    break;
                case 5:
                    deviceListHolder.listView.setAdapter(new DevicesAdapter(context, section.data));
                    break;
            }
        } else if (holder instanceof NoAdsHolder) {
            // An ad section holds its AdsDto as its first data element; get(0) throws if data is
            // empty.
            final AdsDto adsDto = (AdsDto) items.get(position).data.get(0);

            ImageView ivAds = holder.itemView.findViewById(R.id.ivAds);
            // The image is sized to the width the holder computed from the screen, with a 5 px
            // rounded-corner transform.
            ImageLoader.Companion.with(this)
                    .withThumbnail(1.0f).overrideSize(((NoAdsHolder) holder).getWidth(), -1).roundedCorners(new RoundedCorners(5))
                    .loadUrlSimple(adsDto.getImage(), ivAds, ((NoAdsHolder) holder).getWidth());
            holder.itemView.setOnClickListener(view -> onAdClicked(adsDto, view));
            // The close control removes the row at the bound position and then notifies the
            // listener.
            holder.itemView.findViewById(R.id.tvAdNext).setOnClickListener(view -> removeItem(position, view));
        }

    }

    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        // The user state is carried in the view type, so holders are not reused across a user
        // change. ZxingHolder is set up in its constructor and needs nothing at bind.
        return (viewType == 10) ? new NoAdsHolder(View.inflate(context, R.layout.layout_nowads, null)) : (viewType == 1) ? new ZxingHolder(View.inflate(context, R.layout.layout_zxing, null)) : new DeviceListHolder(View.inflate(context, R.layout.layout_list, null));
    }

    /**
     * 移除广告
     */
    private void removeItem(int position, View view) {
        // Removal edits the shared list directly; the full refresh then rebinds every row, so
        // later rows move up by one.
        items.remove(position);
        notifyDataSetChanged();

        if (listener != null) {
            // This is called after the list has changed, so the listener already sees the row
            // gone.
            listener.close();
        }
    }

    private void onAdClicked(AdsDto adsDto, View view) {
        // The tap is only forwarded; nothing else happens here when no listener is set.
        if (listener != null) listener.onAdClick(adsDto);
    }

    /**
     * Full-width row with equal top and bottom margins of px_16. The scan button opens
     * LoginActivity when no current user is set and ZxingActivity otherwise, and that check runs
     * at tap time, not when the holder is created.
     */
    public class ZxingHolder extends RecyclerView.ViewHolder {
        public ZxingHolder(View itemView) {
            super(itemView);
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(-1, -2);
            layoutParams.bottomMargin = layoutParams.topMargin = ExtKt.getDimensionPixelSizeById(R.dimen.px_16);
            itemView.setLayoutParams(layoutParams);
            itemView.findViewById(R.id.zxing).setOnClickListener(v -> context.startActivity(new Intent(context, (Constants.Companion.getCURRENT_USER() == null) ? LoginActivity.class : ZxingActivity.class)));
        }
    }

    /**
     * Ad callbacks: onAdClick when an ad card is tapped, and close after an ad row has been
     * removed from the list.
     */
    public interface AdsCloseLinster {
        void onAdClick(AdsDto adsDto);

        void close();
    }

    public static class SortComparator implements Comparator<Sc<Object>> {
        @Override
        public int compare(Sc<Object> a, Sc<Object> b) {
            // Integer.compare gives the sign directly, so there is no overflow as there could be
            // when subtracting two types.
            return Integer.compare(a.type, b.type);
        }
    }

    public static class DeviceListHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public NoScrollListView listView;

        public DeviceListHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tab_index);
            listView = itemView.findViewById(R.id.tab_page);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(-1, -2);
            itemView.setLayoutParams(params);
            // The decoration gives each entry a bottom inset of dp_16 and supplies no view of its
            // own.
            listView.setItemDecoration(new NoScrollListView.ItemDecoration() {
                @Override
                public Rect getRect() {
                    return new Rect(0, 0, 0, itemView.getResources().getDimensionPixelSize(R.dimen.dp_16));
                }

                @Override
                public View getView() {
                    return null;
                }
            });
        }
    }

    public static class NoAdsHolder extends RecyclerView.ViewHolder {
        public int width = 0;

        public NoAdsHolder(View itemView) {
            super(itemView);

            itemView.setVisibility(View.VISIBLE);

            //设置手机屏幕宽度
            width = AppUtilsKt.getScreenWH()[0] - 2 * ExtKt.getDimensionPixelSizeById(R.dimen.px_16);
            // Height is half the width through the shift. For example, a 1080 px screen with px_16
            // at 32 px gives a width of 1080 − 64 = 1016 and a height of 508.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(width, width >> 1);

            itemView.setLayoutParams(layoutParams);
        }

        public int getWidth() {
            return width;
        }
    }
}
