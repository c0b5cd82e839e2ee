// Example partner app: calls each SDK job in turn and shows one result line per call.
package th.co.zaltefen.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.function.Function;

import th.co.zaltefen.fungus.api.ResponseStatus;
import th.co.zaltefen.fungus.api.authentication.AuthenParameters;
import th.co.zaltefen.fungus.api.authentication.ClientAuthenService;
import th.co.zaltefen.fungus.api.authentication.parameters.AppAuthenResponse;
import th.co.zaltefen.fungus.api.authentication.parameters.ConfirmOtpParameters;
import th.co.zaltefen.fungus.api.authentication.parameters.SendOtpParameters;
import th.co.zaltefen.fungus.api.authentication.service.ServiceConfirmOneTimePw;
import th.co.zaltefen.fungus.api.authentication.service.ServiceSendOneTimePw;
import th.co.zaltefen.fungus.api.callback.ICallbackService;
import th.co.zaltefen.fungus.api.purchase.ClientPurchaseApi;
import th.co.zaltefen.fungus.api.purchase.parameters.PurchasePackageParameters;
import th.co.zaltefen.fungus.exception.FungusException;

public class ExampleActivity extends Activity {

    /**
     * Used as the number for both the send and the confirm OTP calls, so confirmOneTimePw asks
     * about the same number that sendOneTimePw used.
     */
    static final String MSISDN = "0812345678";

    TextView output;
    /**
     * Empty until login answers; if login fails, every later call still runs with the empty token,
     * which JobsTest shows being refused with 90003 in emulator mode.
     */
    private String token = "";
    /**
     * Set from the login answer and sent with purchasePackage; JobsTest shows a privateId that
     * differs from the stored one refused with 90004.
     */
    private String privateId = "";
    /** Replaced by the id that sendOneTimePw answers, so confirmOneTimePw always gets one. */
    private String transactionId = "TX-EXAMPLE-0001";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        output = new TextView(this);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(output);
        setContentView(scroll);

        // initialApplication must finish before any other call; if it throws, onCreate shows the
        // error code and returns, so the chain never starts and only one line appears.
        try {
            AppAuthenResponse session = ClientAuthenService.initialApplication(this);
            show("initialApplication", "ok stored token='" + session.getAccessToken() + "'");
        } catch (FungusException e) {
            show("initialApplication", "error " + e.getFungusCode().getCode() + " " + e.getMessage());
            return;
        }
        // Starts the chain in the order login, keepAlive, checkNetwork, sendOneTimePw,
        // confirmOneTimePw, purchasePackage, logout; each callback shows one line and then starts
        // the next call.
        ClientAuthenService.login(this, step("login", (AppAuthenResponse r) -> {
            // Saved before the next step runs, because every later call reads token and privateId
            // from these fields.
            token = r.getAccessToken();
            privateId = r.getPrivateId();
            return session(r);
        }, this::keepAlive));
    }

    private void keepAlive() {
        ClientAuthenService.keepAlive(this, new AuthenParameters(token),
                step("keepAlive", ExampleActivity::session, this::checkNetwork));
    }

    private void checkNetwork() {
        ClientAuthenService.checkNetwork(this, step("checkNetwork",
                r -> "networkType=" + r.getNetworkType() + " fbbId=" + r.getFbbId(), this::sendOtp));
    }

    private void sendOtp() {
        new ServiceSendOneTimePw(this, new SendOtpParameters(token, MSISDN, "0"), step("sendOneTimePw", r -> {
            transactionId = r.getTransactionId();
            return "transactionId=" + r.getTransactionId() + " resultCode=" + r.getResultCode();
        }, this::confirmOtp)).fungusRequest();
    }

    private void confirmOtp() {
        new ServiceConfirmOneTimePw(this, new ConfirmOtpParameters(token, MSISDN, "1234", transactionId),
                step("confirmOneTimePw", r -> "transactionId=" + r.getTransactionId() + " resultCode="
                        + r.getResultCode(), this::purchase)).fungusRequest();
    }

    private void purchase() {
        ClientPurchaseApi.purchasePackage(this, new PurchasePackageParameters(token, privateId, "EXAMPLE_PACKAGE",
                "https://backend.partner.example/purchase/callback"), step("purchasePackage",
                r -> "resultCode=" + r.getResultCode() + " message=" + r.getDeveloperMessage(), this::logout));
    }

    private void logout() {
        // The last step passes an empty Runnable, so the chain ends here, after eight lines in all
        // when initialApplication is counted.
        ClientAuthenService.logout(this, new AuthenParameters(token), step("logout",
                r -> "resultCode='" + r.getResultCode() + "' description='" + r.getResultDescription() + "'", () -> { }));
    }

    /**
     * Formats a session answer as one line (token, privateId, id with its type in brackets, and
     * expireIn); login and keepAlive both use it.
     */
    private static String session(AppAuthenResponse r) {
        return "token=" + r.getAccessToken() + " privateId=" + r.getPrivateId() + " id=" + r.getIdValue()
                + " (" + r.getIdType() + ") expireIn=" + r.getExpireIn();
    }

    /** A callback that shows the call's result, then starts the next call. */
    private <T extends Serializable> ICallbackService<T> step(String name, Function<T, String> onSuccess,
            Runnable next) {
        // Both branches run next, so an error does not stop the chain and each call always adds
        // exactly one line, which RunExample relies on when it waits for eight.
        return new ICallbackService<T>() {
            public void callbackServiceSuccessed(T response) {
                show(name, "ok " + onSuccess.apply(response));
                next.run();
            }

            public void callbackServiceError(ResponseStatus status) {
                show(name, "error " + status.getResultCode() + " " + status.getDeveloperMessage());
                next.run();
            }
        };
    }

    /**
     * Writes the line to the screen and to standard output, so a run under Robolectric also prints
     * each result.
     */
    private void show(String name, String result) {
        String line = name + ": " + result;
        output.append(line + "\n");
        System.out.println(line);
    }
}
