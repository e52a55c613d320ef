package com.zenrivio.anytrans.adpater.base;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the RecyclerView adapters whose rows report their clicks to the owning screen.
 */
public abstract class RecycleItemClickAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
}
