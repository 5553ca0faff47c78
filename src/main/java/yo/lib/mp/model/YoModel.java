/*
 * Keeps the app model's shared state in static fields: the location and landscape managers,
 * settings read from preferences, the showcase repository and billing. load must run before the
 * repository or billing is used; it overwrites the settings, using current values as defaults, and
 * creates a new billing controller and repository on each call.
 */
package yo.lib.mp.model;

import android.content.Context;
import android.content.SharedPreferences;
import yo.lib.mp.model.billing.BillingController;
import yo.lib.mp.model.billing.BillingService;
import yo.lib.mp.model.landscape.LandscapeManager;
import yo.lib.mp.model.landscape.showcase.LandscapeShowcaseRepository;
import yo.lib.mp.model.location.LocationManager;

/**
 * The app's model. Its settings come from the "settings" preferences: root_domain,
 * home_location_id and showcase_url (the showcase server; empty means none).
 */
public final class YoModel {
    public static final YoModel INSTANCE = new YoModel();
    public static final LocationManager locationManager = new LocationManager();
    public static final LandscapeManager landscapeManager = new LandscapeManager();
    public static LandscapeShowcaseRepository showcaseRepository;
    public static String rootDomain = "example.org";
    public static String showcaseUrl = "";
    private static BillingController billingController;

    private YoModel() {
    }

    public static void load(Context context) {
        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        rootDomain = settings.getString("root_domain", rootDomain);
        // This default is empty rather than the current field value, so a load without the key
        // clears a URL set before.
        showcaseUrl = settings.getString("showcase_url", "");
        // A missing key keeps the manager's current home id.
        locationManager.setHomeId(settings.getString("home_location_id", locationManager.getHomeId()));
        billingController = new BillingController(new BillingService());
        showcaseRepository = new LandscapeShowcaseRepository();
    }

    public LocationManager getLocationManager() {
        return locationManager;
    }

    public static BillingController requireBillingController() {
        if (billingController == null) throw new IllegalStateException("billing is not set up");
        return billingController;
    }
}
