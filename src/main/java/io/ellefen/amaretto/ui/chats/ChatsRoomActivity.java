/*
 * Runs one chat screen. onCreate reads the channel and partner ids from the intent and gives them
 * to the injected presenter. onStart loads the saved history and looks up the chat object so that
 * the presenter can connect. The presenter then calls back through ChatsRoomView:
 * showMessageHistory replaces the list, showMessageReceived appends to it, and setNewCount updates
 * the badge. The messages list is the one piece of state that these callbacks and the adapter
 * share.
 */
package io.ellefen.amaretto.ui.chats;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import gay.dating.keyhole.R;

import io.ellefen.amaretto.navigation.Navigator;
import io.ellefen.amaretto.ui._base.BaseActivity;
import io.ellefen.chats.model.ChatMessage;
import io.ellefen.sdk.HPSCurrentUser;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * One chat: the saved history, then live messages; text, a photo or the current location can be
 * sent. The partner's photo opens his details. Started by Navigator.openChatByPartner.
 */
public class ChatsRoomActivity extends BaseActivity implements ChatsRoomView {

    /**
     * Holds the channel id. It is used to load the history and to mark messages viewed, but not to
     * connect.
     */
    public static final String CHANNEL_ID_INTENT_EXTRA = "CHANNEL_ID_INTENT_EXTRA";
    /**
     * Holds the partner id. It drives the avatar, the details screen and the chat lookup in
     * onStart.
     */
    public static final String CHAT_PARTNER_INTENT_EXTRA = "CHAT_PARTNER_INTENT_EXTRA";
    /**
     * Request code for the image picker. onActivityResult ignores any result that arrives under
     * another code.
     */
    private static final int PICK_PHOTO_REQUEST = 7301;

    @Inject
    ChatsRoomPresenter presenter;

    @Inject
    Navigator navigator;

    private RecyclerView messagesRV;
    private EditText input;
    private TextView newCount;

    /**
     * Either id stays null if the starter left out its extra.
     */
    private String channelId;
    private String partnerId;
    /**
     * The adapter reads from this list. Every change is followed by a matching adapter notify so
     * that row positions stay in step with it.
     */
    private final List<ChatMessage> messages = new ArrayList<>();
    private final MessagesAdapter adapter = new MessagesAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chats_room);
        // Injection must come first, because the lines below use presenter, and initUI also uses
        // navigator.
        getAppComponent().inject(this);
        // Both ids are read before initUI, which needs partnerId for the avatar and the details
        // click.
        channelId = getIntent().getStringExtra(CHANNEL_ID_INTENT_EXTRA);
        partnerId = getIntent().getStringExtra(CHAT_PARTNER_INTENT_EXTRA);
        presenter.setView(this);
        initUI();
    }

    @Override
    public void initUI() {
        messagesRV = (RecyclerView) findViewById(R.id.chatsRoomMessages);
        input = (EditText) findViewById(R.id.chatsRoomInput);
        newCount = (TextView) findViewById(R.id.chatsRoomNewCount);
        // The layout runs top to bottom, so index size-1 is the newest message, which is the one
        // scrollToPosition targets.
        messagesRV.setLayoutManager(new LinearLayoutManager(this));
        messagesRV.setAdapter(adapter);
        ImageView partner = (ImageView) findViewById(R.id.chatsRoomPartner);
        // The avatar URL comes from the presenter. The placeholder shows until Picasso has loaded
        // the image.
        Picasso.with(this).load(presenter.getUsersAvatar(partnerId))
                .placeholder(R.drawable.com_facebook_profile_picture_blank_square).into(partner);
        partner.setOnClickListener(v -> navigator.openUsersDetails(this, partnerId, true));
        findViewById(R.id.chatsRoomSend).setOnClickListener(v -> sendText());
        findViewById(R.id.chatsRoomLocation).setOnClickListener(v -> sendLocation());
        // The picker returns the chosen image Uri to onActivityResult under PICK_PHOTO_REQUEST.
        findViewById(R.id.chatsRoomPhoto).setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO_REQUEST));
    }

    /**
     * History and connection are set up on every start, as onStop ends the connection.
     */
    @Override
    protected void onStart() {
        super.onStart();
        presenter.loadMessageHistory(channelId);
        // The error is posted with runOnUiThread so that showError runs on the main thread
        // whichever thread calls back.
        presenter.getChatObjectByPartner(partnerId, chat -> {
            // A missing chat or one without a channel id gives only an error, and no connection is
            // made.
            if (chat != null && chat.getChannelId() != null) {
                presenter.connectToChat(chat.getChannelId(), chat.getPartnerIds());
            } else {
                runOnUiThread(() -> showError(getString(R.string.chat_not_found)));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, including the return from the photo picker, so messages that
        // arrived meanwhile are marked viewed as well.
        presenter.markAllNotViewedMessageAsViewed(channelId);
        presenter.onResume();
    }

    @Override
    protected void onStop() {
        // The presenter is stopped before the framework's own onStop.
        presenter.onStop();
        super.onStop();
    }

    private void sendText() {
        // Trimming means that input made only of spaces becomes empty, so nothing is sent and the
        // field keeps what was typed.
        String text = input.getText().toString().trim();
        if (text.isEmpty()) return;
        presenter.sendMessage(text);
        // The field is cleared only after the text has been handed to the presenter.
        input.setText("");
    }

    private void sendLocation() {
        // With no stored location, an error is shown and the presenter is not called.
        if (HPSCurrentUser.getLastLocation() == null) {
            showError(getString(R.string.chat_no_location));
            return;
        }
        presenter.sendLocation();
    }

    public void sendPhoto(String path) {
        presenter.sendPhoto(path, "");
    }

    /**
     * A picked image comes as a file Uri or as a media store Uri, whose file path is looked up.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request or a result without a Uri is ignored.
        if (requestCode != PICK_PHOTO_REQUEST || resultCode != RESULT_OK || data == null || data.getData() == null) return;
        Uri uri = data.getData();
        // For a file Uri this path is used as it is. For a content Uri it is kept only if the
        // lookup below finds no row.
        String path = uri.getPath();
        if ("content".equals(uri.getScheme())) {
            try (Cursor c = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                // Column 0 is DATA, because the projection asks for that column alone.
                if (c != null && c.moveToFirst()) path = c.getString(0);
            }
        }
        sendPhoto(path);
    }

    @Override
    public void showMessageHistory(List<ChatMessage> history) {
        // The list is cleared before the history is added, so calling this again replaces the rows
        // instead of doubling them.
        messages.clear();
        messages.addAll(history);
        adapter.notifyDataSetChanged();
        messagesRV.scrollToPosition(messages.size() - 1);
    }

    @Override
    public boolean doesAlreadyExist(ChatMessage message) {
        // The result depends on ChatMessage.equals, because List.contains compares with it.
        return messages.contains(message);
    }

    @Override
    public void showMessageReceived(String chatId, ChatMessage message) {
        // A message is appended at the end. With 5 shown, it lands at index 5 and only that row is
        // inserted.
        messages.add(message);
        adapter.notifyItemInserted(messages.size() - 1);
        messagesRV.scrollToPosition(messages.size() - 1);
    }

    @Override
    public void setNewCount(long count) {
        // The count is formatted into the string resource. A count of 0 hides the badge.
        newCount.setText(getString(R.string.chat_new_count, count));
        newCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    private class MessagesAdapter extends RecyclerView.Adapter<MessageVH> {

        @Override
        public MessageVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MessageVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false));
        }

        @Override
        public void onBindViewHolder(MessageVH holder, int position) {
            ChatMessage message = messages.get(position);
            // Own messages align to the end and the partner's to the start, judged against the
            // current user's id.
            boolean mine = message.getUserId().equals(HPSCurrentUser.getCurrentUser().getUserId());
            holder.root.setGravity(mine ? Gravity.END : Gravity.START);
            // Visibility is set on every bind because recycled holders keep the state of their
            // previous row.
            holder.photo.setVisibility(message.getType() == ChatMessage.Type.PHOTO ? View.VISIBLE : View.GONE);
            if (message.getType() == ChatMessage.Type.PHOTO) {
                Picasso.with(ChatsRoomActivity.this).load(message.getPhotoId()).into(holder.photo);
                // A photo message shows its text beside the image.
                holder.text.setText(message.getMessage());
            } else if (message.getType() == ChatMessage.Type.LOCATION) {
                // A location message shows its latitude and longitude through the format string.
                holder.text.setText(getString(R.string.chat_location_text, message.getLat(), message.getLng()));
            } else {
                holder.text.setText(message.getMessage());
            }
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }

    private static class MessageVH extends RecyclerView.ViewHolder {
        /**
         * The item root must be a LinearLayout, since its gravity is set per message.
         */
        final LinearLayout root;
        final TextView text;
        final ImageView photo;

        MessageVH(View view) {
            super(view);
            root = (LinearLayout) view;
            text = (TextView) view.findViewById(R.id.messageText);
            photo = (ImageView) view.findViewById(R.id.messagePhoto);
        }
    }
}
