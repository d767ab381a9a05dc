/*
 * Drives the app from the chats tab into a seeded chat room, taps the partner to open his details,
 * and checks the slogan, distance, photo count and hidden reactions there. It then opens details
 * for a user id with no seeded record and expects a "404" toast.
 */
package io.ellefen.amaretto.ui.details;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import gay.dating.keyhole.R;
import io.ellefen.amaretto.AppFlow;
import io.ellefen.amaretto.AppTest;
import io.ellefen.amaretto.navigation.Navigator;
import io.ellefen.amaretto.ui._custom.widget.TabLayout;
import io.ellefen.amaretto.ui.chats.ChatsRoomActivity;

import static io.ellefen.amaretto.ui.search_users.World.start;
import static io.ellefen.amaretto.ui.search_users.World.user;
import static org.junit.Assert.assertEquals;

public class ChatDetailsTest extends AppTest {

    @Test
    public void theChatRoomsPartnerOpensHisDetailsWithoutReactionsAndAnUnknownUserIsAnError() {
        user("partner", 2500.5, 3);
        // Only one room is seeded under my chats, so the first row of the chats list is this room
        // with partner.
        seed(db().child("chats").child(me()).child("room"), "{'channelId':'room','partnerId':'partner','myStatus':'active','created':1}");
        Activity main = start("MEMBER");
        ((TabLayout) main.findViewById(R.id.mainTabs)).getTabAt(2).select();
        AppFlow.settle();
        ((RecyclerView) main.findViewById(R.id.chatsRecyclerView)).getChildAt(0).performClick();
        Activity room = new AppFlow().follow(main);
        assertEquals(ChatsRoomActivity.class, room.getClass());
        room.findViewById(R.id.chatsRoomPartner).performClick();
        Activity details = new AppFlow().follow(room);

        assertEquals(UserChatDetailsActivity.class, details.getClass());
        assertEquals("hi partner", ((TextView) details.findViewById(R.id.detailsSlogan)).getText().toString());
        // partner sits 2500.5 m north, and the expected text shows whole kilometres, 2 km.
        assertEquals("2 km away", ((TextView) details.findViewById(R.id.detailsDistance)).getText().toString());
        assertEquals(3, ((RecyclerView) details.findViewById(R.id.detailsPhotos)).getAdapter().getItemCount());
        assertEquals(View.GONE, details.findViewById(R.id.detailsReactions).getVisibility());

        // "nobody" was never seeded under users, so the details screen has no record to load.
        new Navigator(main).openUsersDetails(main, "nobody", true);
        new AppFlow().follow(main);
        assertEquals("404", ShadowToast.getTextOfLatestToast());
    }
}
