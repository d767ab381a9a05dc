/*
 * Lists the user's chats. onCreateView builds a fresh presenter with the injected interactor and
 * asks it to load. The presenter drives the screen through ChatListView: showLoading,
 * notifyListCleared and addToChatList, then loadComplete, with showMessageReceived for live
 * messages and openChat after a tap. The chats list and the lastMessages map are the adapter's
 * data. Unread counts and avatars are read from the presenter on each bind, so any adapter notify
 * refreshes them.
 */
package io.ellefen.amaretto.ui.chats.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import gay.dating.keyhole.R;

import io.ellefen.amaretto.model.ChatUI;
import io.ellefen.amaretto.navigation.Navigator;
import io.ellefen.amaretto.ui._base.BaseFragment;
import io.ellefen.amaretto.ui.chats.ChatListView;
import io.ellefen.amaretto.ui.chats.ChatsListPresenter;
import io.ellefen.chats.model.ChatMessage;
import io.ellefen.kit.businesslogic.interactors.ChatsInteractor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * The chats tab: one row a chat with the partner's avatar, the newest message and the count of
 * messages not read yet. A tap opens the chat, a long press offers to delete it.
 */
public class ChatListFragment extends BaseFragment implements ChatListView {

    @Inject
    ChatsInteractor chatsInteractor;

    @Inject
    Navigator navigator;

    /**
     * The presenter is built in onCreateView rather than injected, so it exists only after
     * injection there.
     */
    private ChatsListPresenter presenter;

    private RecyclerView chatsRV;
    private TextView statusText;
    private ProgressBar progressBar;

    /**
     * Holds the rows in display order, as added by the presenter.
     */
    private final List<ChatUI> chats = new ArrayList<>();
    /**
     * Maps channel id to the newest message seen. notifyListCleared leaves this map untouched.
     */
    private final Map<String, ChatMessage> lastMessages = new HashMap<>();
    private final ChatsAdapter adapter = new ChatsAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injection must run before the presenter is built, because it needs chatsInteractor.
        getAppComponent().inject(this);
        View root = inflater.inflate(R.layout.fragment_chat_list, container, false);
        chatsRV = (RecyclerView) root.findViewById(R.id.chatsRecyclerView);
        statusText = (TextView) root.findViewById(R.id.chatsStatusText);
        progressBar = (ProgressBar) root.findViewById(R.id.chatsProgressBar);
        // initUI relies on chatsRV, so it runs after the views are found.
        initUI();

        // The view and context are given before loadChatsList so that the callbacks have a target.
        presenter = new ChatsListPresenter(chatsInteractor);
        presenter.setView(this);
        presenter.setContext(getContext());
        presenter.loadChatsList();
        return root;
    }

    @Override
    public void initUI() {
        chatsRV.setLayoutManager(new LinearLayoutManager(getContext()));
        chatsRV.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts change while a room is open, so they are read again on return.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        // The next onCreateView makes a new presenter, which connects again.
        presenter.unsubscribeAll();
        super.onDestroyView();
    }

    @Override
    public void showLoading(String text) {
        // The status text doubles as the loading message until checkNoSoul overwrites it.
        progressBar.setVisibility(View.VISIBLE);
        statusText.setText(text);
        statusText.setVisibility(View.VISIBLE);
    }

    @Override
    public void loadComplete() {
        progressBar.setVisibility(View.GONE);
        // After loading, the status text switches to the empty message, which shows only when no
        // chats arrived.
        checkNoSoul();
    }

    @Override
    public void showError(String message) {
        progressBar.setVisibility(View.GONE);
        // Only the spinner is hidden. The status text keeps whatever it last showed.
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void notifyListCleared() {
        // Only the rows are dropped. The last messages stay keyed by channel id for when the chats
        // come back.
        chats.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void addToChatList(List<ChatUI> list) {
        // Appends without checking for duplicates, so the presenter decides what is new.
        chats.addAll(list);
        adapter.notifyDataSetChanged();
        checkNoSoul();
    }

    @Override
    public void checkNoSoul() {
        // The text is always set, and visibility decides whether it appears.
        statusText.setText(R.string.chats_empty);
        statusText.setVisibility(chats.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void openChat(ChatUI chat) {
        // Only the first partner id is passed, together with the channel id.
        navigator.openChatByPartner(getActivity(), chat.getPartnerIds().get(0), chat.getChannelId());
    }

    @Override
    public void showMessageReceived(String chatId, ChatMessage message) {
        // A later message on the same channel replaces the earlier one. Two messages on one chat
        // leave the second in the row. The whole list is redrawn, since the row's position is not
        // looked up.
        lastMessages.put(chatId, message);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void authRequired() {
        navigator.userIsNotAuthorizedFromMain(getActivity());
    }

    private void confirmDelete(ChatUI chat) {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.chat_delete_question)
                .setPositiveButton(R.string.chat_delete, (dialog, which) -> {
                    // The row goes first, so the presenter's empty-state check sees the list without it.
                    chats.remove(chat);
                    adapter.notifyDataSetChanged();
                    // The presenter gets the channel id and the first partner id.
                    presenter.deleteChat(chat.getChannelId(), chat.getPartnerIds().get(0));
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private String describe(ChatMessage message) {
        // Photo and location messages show a fixed label instead of their text.
        if (message.getType() == ChatMessage.Type.PHOTO) return getString(R.string.chat_photo_message);
        if (message.getType() == ChatMessage.Type.LOCATION) return getString(R.string.chat_location_message);
        return message.getMessage();
    }

    private class ChatsAdapter extends RecyclerView.Adapter<ChatVH> {

        @Override
        public ChatVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChatVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat, parent, false));
        }

        @Override
        public void onBindViewHolder(ChatVH holder, int position) {
            ChatUI chat = chats.get(position);
            Picasso.with(getContext())
                    .load(presenter.getUsersAvatar(chat.getPartnerIds().get(0)))
                    .placeholder(R.drawable.com_facebook_profile_picture_blank_square)
                    .into(holder.avatar);
            // Gives null until a message arrives for this channel while the fragment lives, and
            // the row then shows empty text.
            ChatMessage last = lastMessages.get(chat.getChannelId());
            holder.lastMessage.setText(last != null ? describe(last) : "");
            // The count is read fresh at bind, which is why notifying in onResume updates it.
            long notRead = presenter.getNotReadMessageCount(chat.getChannelId());
            holder.notRead.setText(String.valueOf(notRead));
            holder.notRead.setVisibility(notRead > 0 ? View.VISIBLE : View.GONE);
            // Listeners are set again on each bind so that a recycled holder acts on the chat now
            // at its position.
            holder.itemView.setOnClickListener(v -> presenter.selectChat(chat));
            holder.itemView.setOnLongClickListener(v -> {
                confirmDelete(chat);
                // Returning true consumes the long press, so the tap listener does not fire as
                // well.
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return chats.size();
        }
    }

    private static class ChatVH extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView lastMessage;
        final TextView notRead;

        ChatVH(View view) {
            super(view);
            avatar = (ImageView) view.findViewById(R.id.chatAvatar);
            lastMessage = (TextView) view.findViewById(R.id.chatLastMessage);
            notRead = (TextView) view.findViewById(R.id.chatNotReadCount);
        }
    }
}
