/*
 * Feeds a RecyclerView with user cards in either a grid layout or a full-card layout, chosen by
 * isGridStyle. The adapter holds the user list and distance labels picked once from the device
 * country. Each UserVH fills its views on bind and sends button taps to handleReaction, which may
 * drop the row and then forwards to the ReactionInterface. Full cards build a horizontal photo
 * pager, with a tab strip driven by a hidden ViewPager that serves as a page counter. setGridStyle
 * should be called before holders are created, because both onCreateViewHolder and setItem read
 * the flag.
 */
package io.ellefen.amaretto.ui.search_users.adapters;

import android.app.Activity;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.ybq.android.spinkit.style.Wave;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import gay.dating.keyhole.R;

import io.ellefen.amaretto.application.AndroidApplication;
import io.ellefen.amaretto.model.UserUI;
import io.ellefen.amaretto.ui._custom.recycle.RecyclerViewPager;
import io.ellefen.amaretto.ui._custom.view.ViewPager;
import io.ellefen.amaretto.ui._custom.widget.TabLayout;
import io.ellefen.amaretto.ui._main.TabsPagerAdapter;
import io.ellefen.amaretto.ui.profile.PhotoAdapter;
import io.ellefen.amaretto.ui.reviews.ReviewDialog;
import io.ellefen.amaretto.ui.search_users.ReactionInterface;
import io.ellefen.amaretto.util.SystemUtil;
import io.ellefen.model.general.HPSResponse;
import io.ellefen.model.hps.HPSChatResponse;
import io.ellefen.sdk.HPSCommunication;
import io.ellefen.sdk.HPSCurrentUser;
import io.ellefen.util.logging.logging.Log;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.UserVH> {


    /**
     * Used for screen width and as the context of the photo and tab adapters.
     */
    private Activity activityContext;
    private boolean isGridStyle = false;
    /**
     * Holds the list passed to the constructor, not a copy, so clear, addAll and itemRemoved
     * change the caller's list too.
     */
    private List<UserUI> users = new ArrayList<>();

    private ReactionInterface presenter;

    private FragmentManager fragmentManager;

    /**
     * In grid mode, promo hides the lock and the quick dislike button, sets no tap listeners and
     * shows the short distance.
     */
    private boolean isPromo;

    /**
     * Divides the screen width to size each grid square; the four-argument constructor keeps the
     * default of 2.
     */
    private   int columns = 2;

    /**
     * Replaced in setUnits; "US" switches both the unit labels and the conversion in getDistance.
     */
    private String country = "US";
    private String items_km_away;
    private String items_km;
    private String items_m_away;
    private String items_m;

    /**
     * Uses isPromo false and the default column count.
     */
    public UserListAdapter(Activity activityContext,
                           FragmentManager fragmentManager,
                           List<UserUI> users,
                           ReactionInterface presenter) {


        constructor(activityContext, fragmentManager, users,presenter, false);

    }

    public UserListAdapter(Activity activityContext,
                           FragmentManager fragmentManager,
                           List<UserUI> users,
                           ReactionInterface presenter,
                           boolean isPromo,
                           int columns) {

        // Set after the shared setup, which does not read columns.
        constructor(activityContext, fragmentManager, users,presenter, isPromo);
        this.columns = columns;

    }

    public void setGridStyle(boolean gridStyle) {
        isGridStyle = gridStyle;

    }

    private void constructor(Activity activityContext,FragmentManager fragmentManager, List<UserUI> users,ReactionInterface presenter, boolean isPromo) {
        this.fragmentManager = fragmentManager;
        this.presenter = presenter;
        this.activityContext = activityContext;
        this.users = users;
        this.isPromo = isPromo;
        setUnits();
    }

    /**
     * Loads the metric labels first, then overwrites all four with imperial ones when the country
     * is US.
     */
    private void setUnits() {

        country = SystemUtil.getCountry();

        items_km_away =  AndroidApplication.context.getResources().getString(R.string.km_away);
        items_km =  AndroidApplication.context.getResources().getString(R.string.km);
        items_m_away = AndroidApplication.context.getResources().getString(R.string.meter_away);
        items_m =  AndroidApplication.context.getResources().getString(R.string.meter);


        // Calling equalsIgnoreCase on the literal keeps a null country from throwing; a null
        // country just keeps the metric labels.
        if("US".equalsIgnoreCase(country)) {
            items_km_away = AndroidApplication.context.getResources().getString(R.string.miles_away);
            items_km =  AndroidApplication.context.getResources().getString(R.string.miles);
            items_m_away =  AndroidApplication.context.getResources().getString(R.string.feet_away);
            items_m =  AndroidApplication.context.getResources().getString(R.string.feet);

        }

    }

    @Override
    public UserVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both layouts must contain the four ids the ViewBinder requires.
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(isGridStyle ? R.layout.item_search_user_card_grid : R.layout.item_search_user_card, parent, false);
        return new UserVH(v);
    }

    @Override
    public void onBindViewHolder(UserVH holder, int position) {
        // The position handed to setItem is captured by the click lambdas, so it stays as it was
        // at bind time until the row is bound again.
        holder.setItem(users.get(position), position);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }


    /**
     * Empties the shared list and redraws everything.
     */
    public void clear() {
        users.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends to the shared list, then refreshes the whole list rather than just the inserted
     * range.
     */
    public void addAll(List<UserUI> users) {
        this.users.addAll(users);
        notifyDataSetChanged();
    }


    /**
     * ButterKnife binds only the four annotated fields; the full-card views are looked up again in
     * setItem on each bind.
     */
    class UserVH extends RecyclerView.ViewHolder  {


        RecyclerViewPager photosListView;
        TabLayout tabLayout;
        ViewPager fakePager;

        TextView distance;
        TextView slogan;
        ImageView likeBtn;
        ImageView dislikeBtn;
        ImageView reportBtn;
        TextView isLikesYou;
        Button chat;

        @Bind(R.id.placeholder)
        ImageView placeholder;
        @Bind(R.id.lock)
        ImageView lock;

        @Bind(R.id.quickDislike)
        ImageView quickDislike;
        @Bind(R.id.progressSpin)
        ProgressBar progressSpin;



        LinearLayoutManager mLayoutManager;
        PhotoAdapter mAdapter;

        View root;

        public UserVH(View itemView) {


            super(itemView);
            ButterKnife.bind(this, itemView);
            root = itemView;

        }

        /**
         * Branches on isGridStyle, so the flag must match the layout this holder was inflated
         * with.
         */
        public void setItem( final UserUI item, final int position) {


            if (isGridStyle) {
                // A new Wave drawable spins until Picasso reports a result.
                Wave wave = new Wave();
                progressSpin.setIndeterminateDrawable(wave);
                progressSpin.setVisibility(View.VISIBLE);
                // For example, a 1080 px screen with 3 columns gives a 360 px square for both the
                // photo and the lock.
                int size = SystemUtil.getScreenWidthPX(activityContext) / columns;

                placeholder.getLayoutParams().width = size;
                placeholder.getLayoutParams().height = size;

                // Members and promo lists see the photo uncovered; otherwise the lock is sized to
                // cover the whole square.
                if (HPSCurrentUser.isMemberBehaviour() || isPromo) {
                    lock.setVisibility(View.GONE);
                } else {
                    lock.setVisibility(View.VISIBLE);
                    lock.getLayoutParams().width = size;
                    lock.getLayoutParams().height = size;
                }

                placeholder.setVisibility(View.VISIBLE);
                // Both the success and the error callback hide the spinner.
                if(item.getMainPhotoURL() != null) {
                    Picasso.with(AndroidApplication.context).load(item.getMainPhotoURL()).into(placeholder,new Callback() {
                        @Override
                        public void onSuccess() {
                            progressSpin.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {

                            progressSpin.setVisibility(View.GONE);
                        }
                    });
                } else {
                    placeholder.setImageDrawable(AndroidApplication.context.getResources().getDrawable(R.drawable.com_facebook_profile_picture_blank_square));
                }

                // Looked up on each bind because it has no bound field.
                TextView distanceGrid = (TextView) root.findViewById(R.id.distanceGrid);
                quickDislike.setVisibility(((isPromo) ? View.GONE : View.VISIBLE));
                // Non-promo tiles open details on tap and send reaction code 1 from quick dislike;
                // promo tiles show the short distance instead.
                if (!isPromo) {
                    placeholder.setOnClickListener(v -> presenter.showUserDetails(item));
                    quickDislike.setOnClickListener(v -> handleReaction(1, item, position));
                    distanceGrid.setVisibility(View.GONE);
                } else {
                    distanceGrid.setVisibility(View.VISIBLE);
                    distanceGrid.setText(getDistance(item, true));
                }


            } else {
                // Before Jelly Bean MR2: size the placeholder explicitly
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    int size = SystemUtil.getScreenWidthPX(activityContext);
                    placeholder.getLayoutParams().width = size;
                    // Multiplication runs before division, so a 1080 px width gives 7560 / 6 =
                    // 1260 px of height.
                    placeholder.getLayoutParams().height = size * 7/6;
                }

                photosListView = (RecyclerViewPager) itemView.findViewById(R.id.photosListView);
                tabLayout = (TabLayout) itemView.findViewById(R.id.tabs);
                fakePager = (ViewPager) itemView.findViewById(R.id.fakePager);
                distance = (TextView) itemView.findViewById(R.id.distance);
                slogan = (TextView) itemView.findViewById(R.id.slogan);
                isLikesYou = (TextView) itemView.findViewById(R.id.isLikesYou);
                likeBtn = (ImageView) itemView.findViewById(R.id.likeBtn);
                dislikeBtn = (ImageView) itemView.findViewById(R.id.dislikeBtn);
                reportBtn = (ImageView) itemView.findViewById(R.id.reportBtn);
                chat = (Button) itemView.findViewById(R.id.chat);


                // getPhotos must not be null; an empty list shows the placeholder and hides both
                // the pager and the counter.
                if (item.getPhotos().isEmpty()) {
                    placeholder.setVisibility(View.VISIBLE);
                    photosListView.setVisibility(View.GONE);
                    showCounter(false);
                } else {
                    placeholder.setVisibility(View.GONE);
                    photosListView.setVisibility(View.VISIBLE);
                    // A new layout manager and a new PhotoAdapter are made on each bind, so a
                    // recycled holder never shows the previous user's photos.
                    mLayoutManager = new LinearLayoutManager(activityContext);
                    photosListView.setLayoutManager(mLayoutManager);
                    mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    photosListView.setHasFixedSize(true);
                    mAdapter = new PhotoAdapter(activityContext, item.getPhotos(), null, false);
                    photosListView.setAdapter(mAdapter);

                    // Must run after mAdapter is assigned, because it reads the photo count from
                    // it.
                    createPhotosCounter(photosListView, tabLayout, fakePager);

                    // No need to show if only 1
                    showCounter(mAdapter.getItemCount() > 1);
                }


                distance.setText(getDistance(item, false));
                // The likes-you badge shows only when isLike is true.
                isLikesYou.setVisibility(!item.isLike() ? View.GONE : View.VISIBLE);
                // A null slogan becomes empty so a recycled card does not keep the previous text.
                slogan.setText(item.getSlogan() != null ? item.getSlogan() : "");

                // Codes passed to handleReaction are 0 for like, 1 for dislike and 2 for report.
                likeBtn.setOnClickListener(v -> handleReaction(0, item, position));
                dislikeBtn.setOnClickListener(v -> handleReaction(1, item, position));
                reportBtn.setOnClickListener(v -> handleReaction(2, item, position));
                // The chat request's result and error are only logged here.
                chat.setOnClickListener(v -> {
                    HPSCommunication.openChat(item.getId())
                            .subscribe(res -> proceedRelationResponse(res),
                                    err -> proceedError(err));

                });


            }
        }

        /**
         * Returns "" when there is no distance. In the US the value is divided by 1.6 and
         * truncated. Below 1000 it prints the value with the small unit; otherwise it uses integer
         * division by 1000. For example, 2500 in the US becomes 1562 and then "1" with the miles
         * label, while 850 elsewhere prints "850" with the meter label.
         */
        private String getDistance(UserUI item, boolean isShort) {
            String distanceStr = "";
            if (item.getDistance() != null) {
                int distInt = item.getDistance();

                if ("US".equalsIgnoreCase(country)) {
                    distInt = (int) (distInt / 1.6);
                }

                if (distInt < 1000) {
                    distanceStr = distInt + " " + (isShort ? items_m : items_m_away);
                } else {
                    distanceStr = (distInt / 1000) + " " + (isShort ? items_km : items_km_away);
                }
            }
            return distanceStr;
        }

        /**
         * Only logs the chat response; nothing on screen changes.
         */
        private void proceedRelationResponse(HPSResponse<HPSChatResponse> res) {
            Log.i("UserListAdapter", "proceedError: " + res);
        }

        private void proceedError(Throwable err) {
            Log.i("UserListAdapter", "proceedError: " + err);
        }

        /**
         * Builds one empty Fragment per photo so the hidden pager, and therefore the TabLayout,
         * gets one tab per photo. Each tab gets the dash counter view. Page changes in the photo
         * pager move the hidden pager, so the selected tab follows the visible photo.
         */
        private void createPhotosCounter(RecyclerViewPager photosListView, TabLayout tabLayout, ViewPager fakePager) {


            ArrayList<Fragment> emptyFragments = new ArrayList<Fragment>();
            for(int i = 0; i < mAdapter.getItemCount(); i++) {
                emptyFragments.add(new Fragment());
            }

            TabsPagerAdapter adapter = new TabsPagerAdapter(activityContext, fragmentManager, emptyFragments);

            fakePager.setAdapter(adapter);
            tabLayout.setupWithViewPager(fakePager);

            for(int i = 0; i < mAdapter.getItemCount(); i++) {
                // Relies on setupWithViewPager having made exactly one tab per fragment; otherwise
                // getTabAt returns null.
                tabLayout.getTabAt(i).setCustomView(R.layout.view_dash_photos_counter);
            }

            // A recycled holder drops the listener of its earlier bind.
            photosListView.clearOnPageChangedListeners();
            photosListView.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
                @Override
                public void OnPageChanged(int oldPosition, int newPosition) {
                    fakePager.setCurrentItem(newPosition);
                }
            });

            // Sizes the strip at 20 per photo before conversion, so 4 photos pass 80 to
            // SystemUtil.getDP.
            tabLayout.getLayoutParams().width = SystemUtil.getDP(mAdapter.getItemCount() * 20);
            tabLayout.requestLayout();
        }

        /**
         * Only the tab strip is toggled; the hidden pager is not touched.
         */
        private void showCounter(boolean show) {
            tabLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }


    }

    /**
     * For like (0) and dislike (1), members lose the row from the list before the presenter is
     * told, and the presenter still gets the original position. Every like also increments the
     * review dialog's like count. Report (2) never removes the row, and any other code does
     * nothing.
     */
    public void handleReaction(int reaction, UserUI user, int position) {

        if (reaction == 0) {
            if (HPSCurrentUser.isMemberBehaviour()) {
                itemRemoved(position);
            }
            ReviewDialog.incrementLikeCount();
            presenter.markLiked(user, position);
        }
        if (reaction == 1) {
            if (HPSCurrentUser.isMemberBehaviour()) {
                itemRemoved(position);
            }
            presenter.markDisliked(user, position);
        }
        if (reaction == 2) {
            presenter.reportUser(user, position);
        }
    }

    /**
     * An out-of-range position throws from remove; the exception is caught and logged, and no
     * notification is sent. Rows from position onward are rebound, so the positions their click
     * listeners captured are refreshed.
     */
    public void itemRemoved(int position) {
        try {
            final int size = users.size();
            users.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, size);
        } catch (Exception e) {
            Log.e("UserListAdapter", "itemRemoved", e);
        }
    }

    /**
     * Does nothing when no user has this id.
     */
    public void itemRemoved(String userId) {
        int pos = getItemPosition(userId);
        if (pos != -1) {
            itemRemoved(pos);
        }
    }

    /**
     * Linear scan that returns the first match or -1; userId must not be null, because equals is
     * called on it.
     */
    private int getItemPosition(String userId) {
        int i;
        for (i = 0; i < users.size(); i++) {
            UserUI u = users.get(i);
            if (userId.equals(u.getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the live list, so changes made by the caller skip the adapter's notifications.
     */
    public List<UserUI> getUsers() {
        return users;
    }

}
