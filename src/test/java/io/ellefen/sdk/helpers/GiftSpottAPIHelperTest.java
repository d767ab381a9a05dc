/*
 * Drives HPSUsers.getUser through the REST backend against a local MockWebServer. The test queues
 * a user JSON and then an HTTP 500, points api.base.url at the server and initializes ELLEFEN with
 * ApiType.GiftSpott, so the two calls take those responses in order. call subscribes to the
 * returned stream and settles AppFlow until a response arrives. stopServer shuts the server down
 * and clears the property after each test.
 */
package io.ellefen.sdk.helpers;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import io.ellefen.amaretto.AppFlow;
import io.ellefen.amaretto.AppTest;
import io.ellefen.model.general.HPSResponse;
import io.ellefen.model.hps.HPSUserResponse;
import io.ellefen.sdk.ELLEFEN;
import io.ellefen.sdk.HPSUsers;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The REST backend, set up as the app does for an api_type other than hps_cloud.
 */
public class GiftSpottAPIHelperTest extends AppTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
        System.clearProperty("api.base.url");
    }

    @Test
    public void getUserComesFromTheRestBackendAndErrorsAsHPSError() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"users\":[{\"userId\":\"u7\",\"gender\":\"MALE\",\"slogan\":\"hey\"}]}"));
        server.enqueue(new MockResponse().setResponseCode(500));
        server.start();
        // The property is set after start() because the server's URL, with its port, is only known
        // once it is running.
        System.setProperty("api.base.url", server.url("/").toString());
        ELLEFEN.initialize("rest-key", "Keyhole", RuntimeEnvironment.getApplication(), ELLEFEN.ApiType.GiftSpott,
                "gs://keyhole-media", "app", "client", "v1", "pub", "sub");

        HPSResponse<HPSUserResponse> found = call("u7");
        assertFalse(found.isErrorHappened());
        assertEquals("hey", found.getResponse().getUser().getSlogan());
        RecordedRequest request = server.takeRequest();
        // The path comes from the user id and the key header from the first argument to
        // initialize.
        assertEquals("/users/u7", request.getPath());
        assertEquals("rest-key", request.getHeader("X-Api-Key"));

        HPSResponse<HPSUserResponse> failed = call("u8");
        assertTrue(failed.isErrorHappened());
        // The HTTP status is expected to arrive as the error code rather than as a thrown
        // exception.
        assertEquals(500, failed.getError().getCode());
    }

    @SuppressWarnings("unchecked")
    private static HPSResponse<HPSUserResponse> call(String userId) {
        // A one-element array lets the lambda store the response, since a captured local must be
        // effectively final.
        HPSResponse<HPSUserResponse>[] result = new HPSResponse[1];
        HPSUsers.getUser(userId).subscribe(response -> result[0] = response);
        // The loop settles at most 100 times, so a response that never arrives returns null
        // instead of hanging.
        for (int i = 0; i < 100 && result[0] == null; i++) AppFlow.settle();
        return result[0];
    }
}
