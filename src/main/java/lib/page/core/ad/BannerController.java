/*
 * Shows one banner at a time in the activity's ad_layout container, trying ad networks in
 * AdRotation order. attach creates one banner object per network, rewinds the rotation and loads
 * the current entry; each network reports back through the shared listener. A failure or an
 * unusable entry advances to the next network, a successful load clears the failure count, and the
 * chain stops once consecutive failures reach three times the rotation size. pause and resume
 * clear the attached flag, which stops further loading until attach runs again.
 */
package lib.page.core.ad;

import android.app.Activity;
import android.view.ViewGroup;

import lib.page.core.R;
import lib.page.core.ad.banner.MisaDexBannerAd;
import lib.page.core.ad.banner.AdPopcornBannerAd;
import lib.page.core.ad.banner.BannerAPS;
import lib.page.core.ad.banner.BannerAdmob2;
import lib.page.core.ad.banner.BaseBannerAd;
import lib.page.core.ad.banner.CaulyBannerAd;
import lib.page.core.ad.banner.FacebookBannerAd;
import lib.page.core.ad.banner.InMobiBannerAd;
import lib.page.core.ad.banner.MapsAdBanner;
import lib.page.core.ad.banner.PangleBanner;
import lib.page.core.ad.banner.PubNativeBanner;
import lib.page.core.ad.banner.TnkBannerAd;
import lib.page.core.util.Logger;

/**
 * rolling list 순서대로 배너를 붙이고, 실패하면 다음 네트워크로 넘긴다.
 */
public class BannerController {
    /**
     * Without this view in the activity layout, attach does nothing and no banner is created.
     */
    private final int containerId = R.id.ad_layout;
    private Activity activity;
    private ViewGroup container;
    /**
     * Checked at the top of loadCurrent, so clearing it halts a failover chain already in
     * progress.
     */
    private boolean attached = false;

    // 네트워크별 배너
    private BannerAdmob2 admobBanner;
    private InMobiBannerAd inmobiBanner;
    private FacebookBannerAd facebookBanner;
    private MapsAdBanner manBanner;
    // 네트워크 추가될 때 마다 변수 추가해 줘야한다.
    private AdPopcornBannerAd adpopcornBanner;
    private TnkBannerAd tnkBanner;
    private CaulyBannerAd caulyBanner;
    private MisaDexBannerAd misadexBanner;
    private PubNativeBanner pubnativeBanner;
    private BannerAPS apsBanner;
    private PangleBanner pangleBanner;

    // failover handle;
    private int failCount = 0;

    /**
     * Must run after the activity's layout is set so findViewById can locate the container.
     */
    public void attach(Activity activity) {
        this.activity = activity;
        this.container = activity.findViewById(containerId);
        if (this.container != null) {
            attached = true;
            // 배너 컨테이너가 있다면 배너를 달기 위해 초기화해줘야한다.
            createBanners();
            // rolling 순환 index 를 초기화
            AdRotation.getInstance().reset();
            loadCurrent();
        }
    }

    /**
     * Fetches or builds one banner per network for this activity; the switch in loadCurrent relies
     * on these being set before it runs.
     */
    private void createBanners() {
        admobBanner = BannerAdmob2.INSTANCE.initialize(activity);
        inmobiBanner = InMobiBannerAd.getInstance(activity);
        facebookBanner = FacebookBannerAd.getInstance(activity);
        manBanner = MapsAdBanner.INSTANCE.initBanner(activity);
        adpopcornBanner = AdPopcornBannerAd.getInstance(activity);
        tnkBanner = TnkBannerAd.getInstance(activity);
        caulyBanner = CaulyBannerAd.getInstance(activity);
        misadexBanner = MisaDexBannerAd.getInstance(activity);
        pubnativeBanner = PubNativeBanner.INSTANCE.initBanner(activity);
        apsBanner = BannerAPS.INSTANCE.initialize(activity);
        pangleBanner = PangleBanner.INSTANCE.initialize(activity);
    }

    /**
     * Stops the rotation and zeroes failCount before tearing down this group of banners.
     */
    public void pause() {
        attached = false;
        failCount = 0;

        pauseBanners();
    }

    public void resume() {
        attached = false;
        failCount = 0;

        resumeBanners();
    }

    /**
     * load current network banner.
     */
    private void loadCurrent() {
        if (!attached) return;
        if (container != null) {
            // The rotation must be non-empty here, since current() reads the list directly.
            switch (AdRotation.getInstance().current()) {
                case "admob":
                    admobBanner.attachBanner(container, listener);
                    break;
                case "inmobi":
                    inmobiBanner.attachBanner(container, listener);
                    break;
                case "facebook":
                    facebookBanner.attachBanner(container, listener);
                    break;
                case "man":
                    manBanner.attachBanner(container, listener);
                    break;
                case "adpopcorn":
                    adpopcornBanner.attachBanner(container, listener);
                    break;
                case "tnk":
                    tnkBanner.attachBanner(container, listener);
                    break;
                case "cauly":
                    caulyBanner.attachBanner(container, listener);
                    break;
                case "misadex":
                    misadexBanner.attachBanner(container, listener);
                    break;
                case "pubnative":
                    pubnativeBanner.attachBanner(container, listener);
                    break;
                case "aps":
                    apsBanner.attachBanner(container, listener);
                    break;
                case "pangle":
                    pangleBanner.attachBanner(container, listener);
                    break;
                // "off" and unknown names skip to the next network and count as a failure.
                case "off":
                default:
                    failCount++;
                    nextNetwork();
                    break;
            }
        }
    }

    private void pauseBanners() {
        if (container != null) {
            if (admobBanner != null) admobBanner.remove();
            if (inmobiBanner != null) inmobiBanner.destroy();
            if (facebookBanner != null) facebookBanner.destroy();
            if (manBanner != null) manBanner.destroy();
            if (caulyBanner != null) caulyBanner.destroy();
        }
    }

    private void resumeBanners() {
        if (container != null) {
            if (adpopcornBanner != null) adpopcornBanner.destroy();
            if (tnkBanner != null) tnkBanner.destroy();
            if (misadexBanner != null) misadexBanner.destroy();
            if (pubnativeBanner != null) pubnativeBanner.destroy();
            if (apsBanner != null) apsBanner.remove();
        }
    }

    /**
     * Failover;
     */
    private void nextNetwork() {
        // Example: with four networks maxLimit is 12, so after the twelfth consecutive failure no
        // further network is tried.
        AdRotation adRotation = AdRotation.getInstance();
        int maxLimit = adRotation.size() * 3;

        if (failCount < maxLimit) {
            // 연속 실패가 네트워크 수의 3배가 될 때까지 다음 네트워크로 넘긴다.
            adRotation.next();
            loadCurrent();
        }
    }

    /**
     * One listener instance is shared by every network banner; it clears that banner's attaching
     * flag on either outcome.
     */
    private BannerListener listener = new BannerListener() {

        @Override
        public void onFail(BaseBannerAd adNetwork, String error) {
            Logger.error(adNetwork.getNetworkName() + " banner onFail, reason: " + error);

            adNetwork.setAttaching(false);
            // Counts toward the failover limit and immediately tries the next network in the
            // rotation.
            failCount++;
            nextNetwork();
        }

        @Override
        public void onLoad(BaseBannerAd adNetwork) {
            Logger.info(adNetwork.getNetworkName() + " banner onLoad");

            adNetwork.setAttaching(false);
            // A success ends the chain and resets the budget, so the next run of failures gets the
            // full limit again.
            failCount = 0;
        }
    };

    public interface BannerListener {
        void onLoad(BaseBannerAd adNetwork);

        void onFail(BaseBannerAd adNetwork, String error);
    }
}
