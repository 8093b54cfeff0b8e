/*
 * A manual test screen: it inflates activity_test, looks up its buttons, and gives each wired
 * button one click action that calls MidSdk.Game or the MidEvalHelper singleton, so each SDK
 * feature can be triggered by hand.
 */
package com.selvora.xianjian;

import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.tellelix.MidSdk;
import com.tellelix.entity.MidEventParams;
import com.tellelix.entity.MidPayParams;

public class TestActivity extends AppCompatActivity {
    private Button mButtonLogin;
    private Button mButtonLogout;
    private Button mButtonPay;
    private Button mButtonReview;
    private Button mButtonCS;
    private Button mButtonVideoAd;
    private Button mButtonShare;
    private Button mButtonEvent;
    private Button mButtonKefu;
    private Button mButtonQureyGood;
    private Button mButtonUserInfo;
    private Button mButtonShowWebView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test);

        // Each id must be present in activity_test; findViewById returns null for a missing one,
        // and the setOnClickListener call below would then throw NullPointerException.
        mButtonLogin = findViewById(R.id.buttonLogin);
        mButtonLogout = findViewById(R.id.buttonLogout);
        mButtonPay = findViewById(R.id.buttonPay);
        mButtonReview = findViewById(R.id.buttonReview);
        mButtonCS= findViewById(R.id.buttonCS);
        mButtonVideoAd= findViewById(R.id.buttonVideoAd);
        mButtonShare= findViewById(R.id.buttonShare);
        mButtonKefu= findViewById(R.id.buttonKefu);
        mButtonEvent= findViewById(R.id.buttonEvent);
        mButtonQureyGood= findViewById(R.id.buttonQureyGood);
        mButtonUserInfo= findViewById(R.id.buttonUserInfo);
        mButtonShowWebView= findViewById(R.id.buttonShowWebView);
        mButtonLogin.setOnClickListener(
                view -> {
                    MidSdk.Game.login();
                }
        );

        mButtonLogout.setOnClickListener(
                view -> {
                    MidSdk.Game.logout();
                }
        );
        // Builds a MidPayParams from fixed sample values and passes it to MidSdk.Game.pay; roleId
        // reuses userId.
        mButtonPay.setOnClickListener(
                view -> {
                    MidPayParams params = new MidPayParams();
                    params.userId = "F62B5BBF6BE03BFB6845A5A678B737E1";
                    params.productName = "游戏币";
                    params.productId = "com.privirix.xjqxz.ggp.sea.6";
                    params.orderId = "222222222222";
                    params.price = 100;
                    params.buyCount = 1;
                    params.serverName = "一区";
                    params.serverId = 1;
                    params.roleId = params.userId;
                    params.roleLevel = 10;
                    params.roleVipLevel = 3;
                    params.extraInfo = "test demo";
                    params.curTime = "";
                    params.description = "test";
                    params.notifyUrl = "https://charge.game.example";
                    MidSdk.Game.pay(params);
                }
        );
        // Sends a newly constructed MidEventParams with no fields set.
        mButtonEvent.setOnClickListener(
                view -> {
                    MidEventParams params = new MidEventParams();
                    MidSdk.Game.event(params);
                }
        );

        mButtonKefu.setOnClickListener(
                view -> {
                    // Called with a null argument.
                    MidEvalHelper.getInstance().showServicer(null);
                }
        );

        mButtonReview.setOnClickListener(
                view -> {
                    MidEvalHelper.getInstance().review();
                }
        );
        mButtonQureyGood.setOnClickListener(
                view -> {
                    MidEvalHelper.getInstance().qureyGood();
                }
        );
         mButtonCS.setOnClickListener(
                 view -> {
                     // Passes the fixed test string "hhhhh" to showCS.
                     MidEvalHelper.getInstance().showCS("hhhhh");
                 }
        );

        // Inside the lambda, this is the enclosing TestActivity, not the clicked view, so AdLoad
        // receives the activity along with two empty strings.
        mButtonVideoAd.setOnClickListener(
                view -> {
                    MidEvalHelper.getInstance().AdLoad(this,"","");
                }
        );
        mButtonUserInfo.setOnClickListener(
                view -> {
                    MidEvalHelper.getInstance().showUserInfo();
                }
        );



    }
}
