package com.quaviro.sled.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.http.ForgetPwdService;
import com.quaviro.sled.httpclient.DataResult3;
import com.quaviro.sled.module.ForgetPwdModule;
import com.quaviro.sled.module.SmsCodeModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import bingo.sso.client.android.Authentication;
import bingo.sso.client.android.AuthenticationFailModeException;
import bingo.sso.client.android.SSOClient;
import bingo.sso.client.android.SSOClientBuilder;
import bingo.sso.client.android.UserNamePasswordCredentials;
import com.google.gson.extension.GsonFactory;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.rx.DataResultException;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.BGRxJavaCallAdapterFactory;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import stubs.server.Backend;

/** Sign-in against the backend stand-in: the SSO login and its refusals, and the password change by SMS code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SignInTest {
    Backend backend;

    @Before
    public void start() throws Exception {
        backend = new Backend().start();
    }

    @After
    public void stop() {
        backend.stop();
    }

    Authentication login(String user, String password) throws Exception {
        SSOClient client = new SSOClientBuilder().setClientId("link-android").setClientSecret("link-android-secret")
                .setSsoBaseEndpoint(backend.url("sso")).build();
        return client.login(new UserNamePasswordCredentials(user, password).markGetOauthAccessToken(true));
    }

    void refused(String user, String password, String message) {
        try {
            login(user, password);
            fail("signed in with " + password);
        } catch (Exception e) {
            assertTrue(e instanceof AuthenticationFailModeException);
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void loginGivesTokensAndRefusesWrongPasswordAndDisabledAccount() throws Exception {
        Authentication auth = login("alice", "alice123");
        assertEquals("ok", auth.getMode());
        assertNotNull(auth.getAccessToken().getId());
        assertNotNull(auth.getRefreshToken().getId());
        assertTrue(auth.getAccessToken().getExpires() > System.currentTimeMillis());
        refused("alice", "alice124", "wrong password");
        refused("nobody", "x", "user does not exist");
        refused("dave", "dave123", "account disabled");
    }

    /** Runs the main looper until the observer has its answer (the service answers on the main thread). */
    static <T> T await(AtomicReference<Object> result) {
        for (int i = 0; i < 500 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        if (result.get() instanceof Throwable) throw new AssertionError((Throwable) result.get());
        return (T) result.get();
    }

    static <T> Observer<T> into(final AtomicReference<Object> result) {
        return new Observer<T>() {
            public void onSubscribe(Disposable d) {
            }

            public void onNext(T t) {
                result.set(t);
            }

            public void onError(Throwable e) {
                result.set(e);
            }

            public void onComplete() {
            }
        };
    }

    DataResult3<ForgetPwdModule> changePassword(ForgetPwdService service, String oldPassword, String newPassword) {
        AtomicReference<Object> sms = new AtomicReference<>(), change = new AtomicReference<>();
        service.getSMSVerifyCode4PasswordChange("bob", "13800000002", SignInTest.<DataResult3<SmsCodeModule>>into(sms));
        DataResult3<SmsCodeModule> code = await(sms);
        assertTrue(code.getMessage(), code.isSuccess());
        service.passwordChange(RuntimeEnvironment.getApplication(), "bob", "13800000002", backend.account.smsCode("13800000002"),
                code.getData().getCodeId(), oldPassword, newPassword, SignInTest.<DataResult3<ForgetPwdModule>>into(change));
        return await(change);
    }

    @Test
    public void passwordChangeNeedsTheCurrentPasswordAndTheSmsCode() throws Exception {
        ForgetPwdService.mHost = backend.url("home");
        ForgetPwdService service = new ForgetPwdService();
        DataResult3<ForgetPwdModule> wrong = changePassword(service, "bob999", "bob456");
        assertFalse(wrong.isSuccess());
        assertEquals("current password wrong", wrong.getMessage());
        assertTrue(changePassword(service, "bob123", "bob456").isSuccess());
        assertEquals("ok", login("bob", "bob456").getMode());
        refused("bob", "bob123", "wrong password");
    }

    interface Sms {
        @GET("api/user/checkAndSendSms")
        Observable<DataResult<HashMap<String, String>>> checkMobileAndSendSms(@Query("mobile") String mobile, @Query("type") int type);
    }

    @Test
    public void refusedEnvelopeEndsTheCallWithItsResult() {
        Sms sms = new Retrofit.Builder().baseUrl(backend.url("uam") + "/")
                .addConverterFactory(GsonConverterFactory.create(GsonFactory.getGson()))
                .addCallAdapterFactory(new BGRxJavaCallAdapterFactory()).build().create(Sms.class);
        assertTrue(sms.checkMobileAndSendSms("13900000009", 1).blockingFirst().isS());
        assertEquals(6, backend.account.smsCode("13900000009").length());
        try {
            sms.checkMobileAndSendSms("13800000001", 1).blockingFirst();
            fail("a registered mobile was taken as new");
        } catch (DataResultException e) {
            assertEquals("1", ((Map) e.getDataResult().getR()).get("result"));
        }
    }
}
