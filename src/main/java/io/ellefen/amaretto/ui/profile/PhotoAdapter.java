/*
 * Binds a list of PhotoUI to item_photo rows for a RecyclerView. Everything is fixed at
 * construction: the list, the optional click listener and the showMain flag. Nothing here updates
 * the list, so when it changes, the owner must notify the adapter or build a new one. Each bind
 * loads the URL with Picasso, sets the main mark and attaches the listener.
 */
package io.ellefen.amaretto.ui.profile;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import gay.dating.keyhole.R;

import io.ellefen.amaretto.model.PhotoUI;

import java.util.List;

/**
 * One page per photo, loaded with Picasso. The list is kept, not copied. With showMain the main
 * photo carries a mark; a null listener leaves the photos without click handling.
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoVH> {

    /**
     * Gives Picasso its context for loading.
     */
    private Activity activity;
    /**
     * Gives the item count and the data for each position.
     */
    private List<PhotoUI> photos;
    private OnPhotoClickListener listener;
    private boolean showMain;

    public PhotoAdapter(Activity activity, List<PhotoUI> photos, OnPhotoClickListener listener, boolean showMain) {
        this.activity = activity;
        this.photos = photos;
        this.listener = listener;
        this.showMain = showMain;
    }

    @Override
    public PhotoVH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(PhotoVH holder, int position) {
        final PhotoUI photo = photos.get(position);
        Picasso.with(activity).load(photo.getUrl()).into(holder.photo);
        // Visibility is set on each bind because holders are recycled between photos.
        holder.main.setVisibility(showMain && photo.isMain() ? View.VISIBLE : View.GONE);
        // With a null listener no click handler is set, and since the listener is fixed for the
        // adapter's life, no holder carries one.
        if (listener != null) {
            // The position is captured at bind time and handed back with the photo.
            holder.itemView.setOnClickListener(v -> listener.onPhotoClick(photo, position));
        }
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public interface OnPhotoClickListener {
        void onPhotoClick(PhotoUI photo, int position);
    }

    static class PhotoVH extends RecyclerView.ViewHolder {
        ImageView photo;
        View main;

        PhotoVH(View itemView) {
            super(itemView);
            photo = (ImageView) itemView.findViewById(R.id.photoImage);
            main = itemView.findViewById(R.id.photoMain);
        }
    }
}
