/*
 * Records a tap on a resolution row in the adapter's selection fields and moves the check mark
 * from the previously chosen row to this one.
 */
package com.melmemex.video.saver;

import android.view.View;

class SelectResolutionListener implements View.OnClickListener {
    final ResolutionAdapter adapter;
    final int position;
    final ResolutionAdapter.ResolutionViewHolder holder;

    SelectResolutionListener(ResolutionAdapter adapter, int position, ResolutionAdapter.ResolutionViewHolder holder) {

        this.adapter = adapter;
        this.position = position;
        this.holder = holder;

    }

    @Override
    public void onClick(View v) {

        // remember the chosen source and move the check mark to this row
        adapter.selectedSrc = adapter.items.get(position).key;
        adapter.selectedPosition = position;
        holder.radioButton.setChecked(true);
        // Tapping the row that is already chosen skips the uncheck, which would otherwise clear
        // the button just checked.
        if (adapter.selectedHolder != holder) {
            adapter.selectedHolder.radioButton.setChecked(false);
        }
        adapter.selectedHolder = holder;
    }
}
