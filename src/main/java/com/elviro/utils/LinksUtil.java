/*
 * Builds the web, feed and document addresses the app opens, most of them localized from the
 * language saved by SessionStore.restoreSavedLanguage. Each method repeats the same if/else chain.
 * It maps the four supported language names either to a two-letter code (US, ES, KR, FR) for page
 * query strings or to a lowercase word (english, spanish, korean, french) for feed file names. An
 * unmatched name leaves that part empty rather than falling back to a default. The join and order
 * links also read the login and deep-link users from Shared and the ISO value from SessionStore,
 * so those must be set before such a call. Fixed addresses are kept as constants, several of them
 * sharing the same address.
 */
package com.elviro.utils;

import android.content.Context;

import com.elviro.SessionStore;
import com.elviro.Shared;

public class LinksUtil {
    /**
     * Direct PDF addresses opened as they are; unlike the methods below they never vary with the
     * saved language.
     */
    public static final String kyaniOverview = "http://www.group-portal.example/xappmobvid/wp-content/uploads/overview.pdf";
    public static final String feedHungryDetails = "http://www.group-portal.example/xappmobvid/wp-content/uploads/potato_pak.pdf";

    public static String getGetStartedNowLink(Context context) {
        String fLanguage = "";
        // The saved value is the receiver of equals, so a null from restoreSavedLanguage would
        // throw NullPointerException here; any other unmatched value keeps fLanguage empty,
        // producing lang= with nothing after it.
        String savedLanguage = SessionStore.restoreSavedLanguage(context);
        if (savedLanguage.equals("English")) {
            fLanguage = "US";
        } else if (savedLanguage.equals("Español")) {
            fLanguage = "ES";
        } else if (savedLanguage.equals("한국어")) {
            fLanguage = "KR";
        } else if (savedLanguage.equals("Français")) {
            fLanguage = "FR";
        }

        // restoreISO is read once for the check and again for the value. An empty result leaves
        // iso= empty, and a null result would throw at isEmpty.
        String fISO = "";
        if (!SessionStore.restoreISO(context).isEmpty()) {
            fISO = SessionStore.restoreISO(context);
        }

        String fCONNid = "";
        // The deep-link user's connection id is sent only while the logged-in user has no
        // activation; once activation is set, CONNid goes out empty. Shared.loginUser must be
        // non-null, and so must Shared.deepLinkUser whenever activation is null.
        if (Shared.loginUser.activation == null) {
            fCONNid = Shared.deepLinkUser.connID;
        }

        // The sitename becomes the host label by plain concatenation, so a null sitename would put
        // the text null into the host.
        return "https://"+ Shared.loginUser.sitename +".member-shop.example/app_join.php?source=MOBILEAPP&lang="+fLanguage+"&CONNid="+fCONNid+"&iso="+fISO;
    }

    /*
     * ORDER Web Link 1
     */
    public static String getOrderWebLinkNo(Context context) {
        // Same inputs and rules as getGetStartedNowLink, including the activation check and the
        // iso parameter; only the page differs, app_order.php.
        String fLanguage = "";
        String savedLanguage = SessionStore.restoreSavedLanguage(context);
        if (savedLanguage.equals("English")) {
            fLanguage = "US";
        } else if (savedLanguage.equals("Español")) {
            fLanguage = "ES";
        } else if (savedLanguage.equals("한국어")) {
            fLanguage = "KR";
        } else if (savedLanguage.equals("Français")) {
            fLanguage = "FR";
        }

        String fISO = "";
        if (!SessionStore.restoreISO(context).isEmpty()) {
            fISO = SessionStore.restoreISO(context);
        }

        String fCONNid = "";
        if (Shared.loginUser.activation == null) {
            fCONNid = Shared.deepLinkUser.connID;
        }

        return "https://"+ Shared.loginUser.sitename +".member-shop.example/app_order.php?source=MOBILEAPP&lang="+fLanguage+"&CONNid="+fCONNid+"&iso="+fISO;
    }

    /*
     * ORDER Web Link 2
     */
    public static String getOrderWebLink(Context context) {
        // 1. Get Language
        String fLanguage = "";
        String savedLanguage = SessionStore.restoreSavedLanguage(context);
        if (savedLanguage.equals("English")) {
            fLanguage = "US";
        } else if (savedLanguage.equals("Español")) {
            fLanguage = "ES";
        } else if (savedLanguage.equals("한국어")) {
            fLanguage = "KR";
        } else if (savedLanguage.equals("Français")) {
            fLanguage = "FR";
        }

        // 2. CONNid
        String fCONNid = "";
        if (Shared.loginUser.activation == null) {
            fCONNid = Shared.deepLinkUser.connID;
        }
        // Unlike the order link above, this app_sample.php address carries no iso parameter and
        // never calls restoreISO, though it still depends on Shared.loginUser for the host and
        // CONNid.
        return "https://"+ Shared.loginUser.sitename +".member-shop.example/app_sample.php?source=MOBILEAPP&lang="+fLanguage+"&CONNid="+fCONNid;
    }

    public static String getHealthSuccessStories(Context context) {
        String fLanguage = "";
        String savedLanguage = SessionStore.restoreSavedLanguage(context);
        if (savedLanguage.equals("English")) {
            fLanguage = "english";
        } else if (savedLanguage.equals("Español")) {
            fLanguage = "spanish";
        } else if (savedLanguage.equals("한국어")) {
            fLanguage = "korean";
        } else if (savedLanguage.equals("Français")) {
            fLanguage = "french";
        }

        return "https://media.app-cdn.example/RSS/testimonials-"+fLanguage+".xml";
    }

    /**
     * Same language mapping as getHealthSuccessStories, pointing at the success-stories feed on
     * the media host.
     */
    public static String getWealthSuccessStories(Context context) {
        String fLanguage = "";
        String savedLanguage = SessionStore.restoreSavedLanguage(context);
        if (savedLanguage.equals("English")) {
            fLanguage = "english";
        } else if (savedLanguage.equals("Español")) {
            fLanguage = "spanish";
        } else if (savedLanguage.equals("한국어")) {
            fLanguage = "korean";
        } else if (savedLanguage.equals("Français")) {
            fLanguage = "french";
        }

        return "https://media.app-cdn.example/RSS/success-stories-"+fLanguage+".xml";
    }

    /**
     * Returns exactly the same address as getHealthSuccessStories for every saved language.
     */
    public static String getProductResultGuest(Context context) {
        String fLanguage = "";
        String savedLanguage = SessionStore.restoreSavedLanguage(context);
        if (savedLanguage.equals("English")) {
            fLanguage = "english";
        } else if (savedLanguage.equals("Español")) {
            fLanguage = "spanish";
        } else if (savedLanguage.equals("한국어")) {
            fLanguage = "korean";
        } else if (savedLanguage.equals("Français")) {
            fLanguage = "french";
        }

        return "https://media.app-cdn.example/RSS/testimonials-"+fLanguage+".xml";
    }

    /**
     * Product feed on the media host, using the lowercase language word; an unmatched language
     * gives product-.xml.
     */
    public static String getProductVideosGuest(Context context) {
        String fLanguage = "";
        String savedLanguage = SessionStore.restoreSavedLanguage(context);
        if (savedLanguage.equals("English")) {
            fLanguage = "english";
        } else if (savedLanguage.equals("Español")) {
            fLanguage = "spanish";
        } else if (savedLanguage.equals("한국어")) {
            fLanguage = "korean";
        } else if (savedLanguage.equals("Français")) {
            fLanguage = "french";
        }

        return "https://media.app-cdn.example/RSS/product-"+fLanguage+".xml";
    }

    /**
     * Returns exactly the same address as getWealthSuccessStories for every saved language.
     */
    public static String getBusinessSuccessGuest(Context context) {
        String fLanguage = "";
        String savedLanguage = SessionStore.restoreSavedLanguage(context);
        if (savedLanguage.equals("English")) {
            fLanguage = "english";
        } else if (savedLanguage.equals("Español")) {
            fLanguage = "spanish";
        } else if (savedLanguage.equals("한국어")) {
            fLanguage = "korean";
        } else if (savedLanguage.equals("Français")) {
            fLanguage = "french";
        }

        return "https://media.app-cdn.example/RSS/success-stories-"+fLanguage+".xml";
    }

    /**
     * Group leaders feed on the media host, named with the lowercase language word.
     */
    public static String getTeamLeadersGuest(Context context) {
        String fLanguage = "";
        String savedLanguage = SessionStore.restoreSavedLanguage(context);
        if (savedLanguage.equals("English")) {
            fLanguage = "english";
        } else if (savedLanguage.equals("Español")) {
            fLanguage = "spanish";
        } else if (savedLanguage.equals("한국어")) {
            fLanguage = "korean";
        } else if (savedLanguage.equals("Français")) {
            fLanguage = "french";
        }

        return "https://media.app-cdn.example/RSS/group-leaders-"+fLanguage+".xml";
    }

    /**
     * Group videos feed on the media host, named with the lowercase language word.
     */
    public static String getTeamVideosGuest(Context context) {
        String fLanguage = "";
        String savedLanguage = SessionStore.restoreSavedLanguage(context);
        if (savedLanguage.equals("English")) {
            fLanguage = "english";
        } else if (savedLanguage.equals("Español")) {
            fLanguage = "spanish";
        } else if (savedLanguage.equals("한국어")) {
            fLanguage = "korean";
        } else if (savedLanguage.equals("Français")) {
            fLanguage = "french";
        }

        return "https://media.app-cdn.example/RSS/group-videos-"+fLanguage+".xml";
    }

    public static String getJoinTheTeamUrl(String sitename, Context context) {
        // 1. Get Language
        String fLanguage = "";
        String savedLanguage = SessionStore.restoreSavedLanguage(context);
        if (savedLanguage.equals("English")) {
            fLanguage = "US";
        } else if (savedLanguage.equals("Español")) {
            fLanguage = "ES";
        } else if (savedLanguage.equals("한국어")) {
            fLanguage = "KR";
        } else if (savedLanguage.equals("Français")) {
            fLanguage = "FR";
        }
        return "http://" + sitename + ".member-shop.example/find.php?lang=" + fLanguage;
    }

    public static String getDeepLinkUrl(Context context) {
        // 1. Get Language
        String fLanguage = "";
        String savedLanguage = SessionStore.restoreSavedLanguage(context);
        if (savedLanguage.equals("English")) {
            fLanguage = "US";
        } else if (savedLanguage.equals("Español")) {
            fLanguage = "ES";
        } else if (savedLanguage.equals("한국어")) {
            fLanguage = "KR";
        } else if (savedLanguage.equals("Français")) {
            fLanguage = "FR";
        }
        return "http://deep-open.example/App_launch.php/" + fLanguage;
    }

    /**
     * Only an exact "English" selects the member-shop triangle page. Every other value, including
     * one that matches none of the four names, goes to the partner-store host under the same
     * sitename.
     */
    public static String getOrderProduct(String sitename, Context context) {
        String productOrderUrl;
        String savedLanguage = SessionStore.restoreSavedLanguage(context);
        if (savedLanguage.equals("English")) {
            productOrderUrl = "http://" + sitename + ".member-shop.example/triangle";
        } else {
            productOrderUrl = "http://" + sitename + ".partner-store.example";
        }
        return productOrderUrl;
    }

    /**
     * Same split as getOrderProduct: "English" opens the meal-giving subdomain, and any other
     * saved value opens the partner-store one.
     */
    public static String getDonateGuest(String sitename, Context context) {
        String donateLink;
        String savedLanguage = SessionStore.restoreSavedLanguage(context);
        if (savedLanguage.equals("English")) {
            donateLink = "http://" + sitename + ".meal-giving.example";
        } else {
            donateLink = "http://" + sitename + ".partner-store.example";
        }
        return donateLink;
    }

    /**
     * Fixed portal address where only the lang code varies with the saved language.
     */
    public static String getFeedinChildrenGuest(String sitename, Context context) {
        // 1. Get Language
        String fLanguage = "";
        String savedLanguage = SessionStore.restoreSavedLanguage(context);
        if (savedLanguage.equals("English")) {
            fLanguage = "US";
        } else if (savedLanguage.equals("Español")) {
            fLanguage = "ES";
        } else if (savedLanguage.equals("한국어")) {
            fLanguage = "KR";
        } else if (savedLanguage.equals("Français")) {
            fLanguage = "FR";
        }

        return "http://www.group-portal.example/potatopak_v2.php?lang=" + fLanguage;
    }

    /**
     * Builds the same find.php address as getJoinTheTeamUrl from the same two arguments.
     */
    public static String getJoinTheTeamGuest(String sitename, Context context) {
        // 1. Get Language
        String fLanguage = "";
        String savedLanguage = SessionStore.restoreSavedLanguage(context);
        if (savedLanguage.equals("English")) {
            fLanguage = "US";
        } else if (savedLanguage.equals("Español")) {
            fLanguage = "ES";
        } else if (savedLanguage.equals("한국어")) {
            fLanguage = "KR";
        } else if (savedLanguage.equals("Français")) {
            fLanguage = "FR";
        }
        return "http://" + sitename + ".member-shop.example/find.php?lang=" + fLanguage;
    }

    /**
     * Fixed portal getting-started page; only the lang code varies.
     */
    public static String gettingStartedURl(Context context) {
        // 1. Get Language
        String fLanguage = "";
        String savedLanguage = SessionStore.restoreSavedLanguage(context);
        if (savedLanguage.equals("English")) {
            fLanguage = "US";
        } else if (savedLanguage.equals("Español")) {
            fLanguage = "ES";
        } else if (savedLanguage.equals("한국어")) {
            fLanguage = "KR";
        } else if (savedLanguage.equals("Français")) {
            fLanguage = "FR";
        }

        return "http://www.group-portal.example/gettingstarted/index.php?lang=" + fLanguage;
    }

    /**
     * Unlike getDonateGuest, this always returns the meal-giving subdomain whatever language is
     * saved, and it needs no Context.
     */
    public static String getFeedHungryDonate(String sitename) {
        return "http://" + sitename + ".meal-giving.example";
    }

    /**
     * Both arguments are appended as given into the act and rid parameters; no language or session
     * data is read.
     */
    public static String getKyaniSocial(String actMode, String refNumber) {
        return "https://www.member-shop.example/members/enter_mobile.php?act=" + actMode + "&rid=" + refNumber;
    }

    /**
     * Group news feed on the media host, named with the lowercase language word.
     */
    public static String getTeamUpdatesMember(Context context) {
        String fLanguage = "";
        String savedLanguage = SessionStore.restoreSavedLanguage(context);
        if (savedLanguage.equals("English")) {
            fLanguage = "english";
        } else if (savedLanguage.equals("Español")) {
            fLanguage = "spanish";
        } else if (savedLanguage.equals("한국어")) {
            fLanguage = "korean";
        } else if (savedLanguage.equals("Français")) {
            fLanguage = "french";
        }

        return "https://media.app-cdn.example/RSS/group-news-"+fLanguage+".xml";
    }

    /**
     * Trainings feed on the media host, named with the lowercase language word.
     */
    public static String getTrainingMember(Context context) {
        String fLanguage = "";
        String savedLanguage = SessionStore.restoreSavedLanguage(context);
        if (savedLanguage.equals("English")) {
            fLanguage = "english";
        } else if (savedLanguage.equals("Español")) {
            fLanguage = "spanish";
        } else if (savedLanguage.equals("한국어")) {
            fLanguage = "korean";
        } else if (savedLanguage.equals("Français")) {
            fLanguage = "french";
        }

        return "https://media.app-cdn.example/RSS/trainings-"+fLanguage+".xml";
    }

    /**
     * Same lang and iso rules as getGetStartedNowLink, but on the fixed portal host with no
     * sitename or CONNid, so Shared is not touched.
     */
    public static String getWebinarList(Context context) {
        // 1. Get Language
        String fLanguage = "";
        String savedLanguage = SessionStore.restoreSavedLanguage(context);
        if (savedLanguage.equals("English")) {
            fLanguage = "US";
        } else if (savedLanguage.equals("Español")) {
            fLanguage = "ES";
        } else if (savedLanguage.equals("한국어")) {
            fLanguage = "KR";
        } else if (savedLanguage.equals("Français")) {
            fLanguage = "FR";
        }

        String fISO = "";
        if (!SessionStore.restoreISO(context).isEmpty()) {
            fISO = SessionStore.restoreISO(context);
        }
        return "http://www.group-portal.example/webinars_v4.php?lang="+fLanguage+"&iso="+fISO;
    }

    /**
     * Ticket site home page; only the lang code varies.
     */
    public static String getTickets(Context context) {
        String fLanguage = "";
        String savedLanguage = SessionStore.restoreSavedLanguage(context);
        if (savedLanguage.equals("English")) {
            fLanguage = "US";
        } else if (savedLanguage.equals("Español")) {
            fLanguage = "ES";
        } else if (savedLanguage.equals("한국어")) {
            fLanguage = "KR";
        } else if (savedLanguage.equals("Français")) {
            fLanguage = "FR";
        }
        return "http://www.group-tickets.example/home.php?lang="+fLanguage;
    }

    public static String getProperSMSRss(Context context, boolean isCustomer) {
        // 1. Get Language
        String fLanguage = "";
        String savedLanguage = SessionStore.restoreSavedLanguage(context);
        if (savedLanguage.equals("English")) {
            fLanguage = "US";
        } else if (savedLanguage.equals("Español")) {
            fLanguage = "ES";
        } else if (savedLanguage.equals("한국어")) {
            fLanguage = "KR";
        } else if (savedLanguage.equals("Français")) {
            fLanguage = "FR";
        }

        if (isCustomer) {
            return "http://www.group-portal.example/SMS_v2_AWS_messages_customer.php?lang=" + fLanguage;
        }
        return "http://www.group-portal.example/SMS_v2_AWS_messages_business.php?lang=" + fLanguage;
    }

    /**
     * Returns a whole login address per language instead of a code. The Korean entry has no locale
     * path, and an unmatched language returns an empty string, so callers get "" rather than a
     * default page.
     */
    public static String getKyaniNetMember(Context context) {
        String loginUrl = "";
        String savedLanguage = SessionStore.restoreSavedLanguage(context);
        if (savedLanguage.equals("English")) {
            loginUrl = "https://login.brand-account.example/en-us/";
        } else if (savedLanguage.equals("Español")) {
            loginUrl = "https://login.brand-account.example/es-mx/";
        } else if (savedLanguage.equals("한국어")) {
            loginUrl = "https://login.brand-account.example";
        } else if (savedLanguage.equals("Français")) {
            loginUrl = "https://login.brand-account.example/fr-fr/";
        }
        return loginUrl;
    }

    /**
     * Member feed addresses on the portal; several are reused below under other names.
     */
    public static final String memberSuccessStoriesRss = "http://www.group-portal.example/xappmobvid/category/success-stories/feed/";
    public static final String memberProductTestimonial = "http://www.group-portal.example/xappmobvid/category/testimonials/feed/";
    public static final String memberProductVideosRss = "http://www.group-portal.example/xappmobvid/category/product/feed/";
    public static final String memberTeamPodcast = "http://www.group-portal.example/xappmobvid/category/guestpodcast/feed/";
    public static final String memberTrainingRss = "http://www.group-portal.example/xappmobvid/category/trainings/feed/";


    /**
     * Direct video files on the media host; guestWatchTheWebinar and dfyWebinar hold the same
     * address.
     */
    public static final String guestEarnIncomOverviewCall = "http://media.app-cdn.example/videos/SizzleCall.mp4";
    public static final String guestWatchTheWebinar = "http://media.app-cdn.example/videos/DFYCurrent.mp4";
    public static final String feedHungryWatchVideo = "http://media.app-cdn.example/videos/PotatoPak.mp4";
    public static final String roadRally = "http://www.motor-tour.example";
    public static final String dfyRegionals = "http://www.group-portal.example/tickets";
    public static final String internationals = "http://www.group-portal.example/internationals";

    /**
     * opportunityRss and earnIncomeOverviewVideoRSS both point to the same presentations feed.
     */
    public static final String opportunityRss = "http://www.group-portal.example/xappmobvid/category/presentations/feed/";
    public static final String dfyWebinar = "http://media.app-cdn.example/videos/DFYCurrent.mp4";
    public static final String slidePresentation = "http://www.group-portal.example/dfynew/indexshow.php?s=01";

    /**
     * productDetailsRss holds the same address as memberProductVideosRss.
     */
    public static final String productDetailsRss = "http://www.group-portal.example/xappmobvid/category/product/feed/";
    public static final String teamGearItems = "http://www.group-portal.example/xappmobvid/category/store/feed/";

    /* Same feed as memberProductTestimonial */
    public static final String productResultRss = memberProductTestimonial;

    /* Same feed as memberSuccessStoriesRss */
    public static final String businessSuccessRss = memberSuccessStoriesRss;

    public static final String teamLeadersRss = "http://www.group-portal.example/xappmobvid/category/group-leaders/feed/";

    /* Same feed as memberTeamPodcast */
    public static final String teamPodcastsRss = memberTeamPodcast;

    public static final String takePledge = "https://www.community-hub.example/ppp.php?clear=1";

    public static final String SMSRss = "http://www.group-portal.example/SMS_v2_messages.php";

    /**
     * This group-news feed has no xappmobvid segment, unlike the other portal feeds;
     * getTeamUpdatesMember builds a per-language feed on the media host instead.
     */
    public static final String teamUpdates = "http://www.group-portal.example/category/group-news/feed";

    public static final String kyaniScience = "http://www.research-info.example";

    public static final String eventSchedule = "https://www.member-shop.example/members/events_site.php";

    /**
     * Summary PDFs; compensationPdf and kyaniCarePdf below point at separate detail files rather
     * than these.
     */
    public static final String compensation = "http://www.group-portal.example/xappmobvid/wp-content/uploads/comp_plan.pdf";
    public static final String kyaniCare = "http://www.group-portal.example/xappmobvid/wp-content/uploads/care_plan.pdf";
    public static final String policiesAndProceduresPdf = "http://www.group-portal.example/xappmobvid/wp-content/uploads/policies.pdf";
    public static final String healthTriangle = "http://www.group-portal.example/xappmobvid/wp-content/uploads/triangle.pdf";
    public static final String nitroAndXtreme = "http://www.group-portal.example/xappmobvid/wp-content/uploads/nitro.pdf";
    public static final String sunrise = "http://www.group-portal.example/xappmobvid/wp-content/uploads/sunrise.pdf";
    public static final String sunset = "http://www.group-portal.example/xappmobvid/wp-content/uploads/sunset.pdf";

    public static final String compensationPdf = "http://www.group-portal.example/xappmobvid/wp-content/uploads/comp_plan_detail.pdf";
    public static final String kyaniCarePdf = "http://www.group-portal.example/xappmobvid/wp-content/uploads/care_plan_detail.pdf";

    public static final String earnIncomeOverviewVideoRSS = "http://www.group-portal.example/xappmobvid/category/presentations/feed/";
}
