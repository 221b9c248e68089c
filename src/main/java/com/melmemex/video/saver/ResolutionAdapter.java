/*
 * Shows the resolutions of a fetched media item as a single-choice list of radio rows and
 * remembers which row's source URL was picked. Rows are inflated and bound here. Each row gets a
 * SelectResolutionListener that writes selectedSrc, selectedPosition and selectedHolder directly,
 * and DownloadButtonListener reads the result through getSelectedSrc.
 */
package com.melmemex.video.saver;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

public class ResolutionAdapter extends RecyclerView.Adapter {
    /**
     * The holder whose radio button is currently checked, so a new choice can uncheck it; it
     * starts as the holder bound at position 0.
     */
    ResolutionViewHolder selectedHolder;
    /**
     * Stays "" until a row is chosen, which DownloadButtonListener treats as no choice made.
     */
    String selectedSrc = "";
    /**
     * -1 matches no position, so no row is drawn checked until a choice is made.
     */
    int selectedPosition = -1;
    ArrayList<KeyValue> items;
    Context context;
    Typeface typeface;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createResolutionViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView((ResolutionViewHolder)holder,position);
    }


    public ResolutionAdapter(Context context,ArrayList<KeyValue> items){
        this.items = items;
        this.context = context;
        this.typeface = Typeface.createFromAsset(context.getAssets(), "kufi_font.ttf");
    }

    public ResolutionViewHolder createResolutionViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.resolution_item, parent, false);

        ResolutionViewHolder viewHolder = new ResolutionViewHolder(itemLayoutView);
        return viewHolder;
    }

    public void bindItemView(final ResolutionViewHolder holder, final int position)
    {
        holder.resolutionText.setText(items.get(position).value);

        // Position 0 is taken as the current holder so SelectResolutionListener has a holder to
        // uncheck even before any choice.
        if(position == 0) selectedHolder = holder;

        // A single item is chosen automatically, e.g. one 720p entry sets selectedSrc to its URL
        // without a tap.
        if(items.size() == 1){
            holder.radioButton.setChecked(true);
            selectedPosition = position;
            selectedSrc =  items.get(position).key;
        }
        final SelectResolutionListener selectResolutionListener = new SelectResolutionListener(this,position,holder);
        holder.itemLayout.setOnClickListener(selectResolutionListener);
        holder.radioButton.setOnClickListener(selectResolutionListener);

        // Recycled holders are redrawn from selectedPosition, so a row scrolled back into view
        // shows the right check state.
        holder.radioButton.setChecked(selectedPosition == position);

    }
    public String getSelectedSrc(){
        return selectedSrc;
    }


    class ResolutionViewHolder extends RecyclerView.ViewHolder {

        public TextView resolutionText;
        LinearLayout itemLayout;
        RadioButton radioButton;
        public ResolutionViewHolder(View v) {
            super(v);

            resolutionText = v.findViewById(R.id.image_resolution_text);
            itemLayout = v.findViewById(R.id.image_layout);
            radioButton = v.findViewById(R.id.radioButton);
            // The font loaded once in the constructor is applied to each row's label.
            resolutionText.setTypeface(typeface);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
