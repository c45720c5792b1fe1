/*
 * Gives every screen the shared application object and one drawer handler. A chosen menu item
 * starts its screen and finishes the current one. Logout signs out through the API and restarts at
 * LoginActivity in a cleared task. Subclasses call super.onCreate before using app, and their
 * layouts need a drawer_layout view.
 */
package ru.soltador.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: the shared application object and the drawer menu's navigation.
 */
public class BaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    protected SoltadorApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast only holds while the manifest names SoltadorApp as the application class;
        // otherwise it throws ClassCastException.
        app = (SoltadorApp) getApplicationContext();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Stays null for logout and for unknown ids, so for those the code below only closes the
        // drawer.
        Class<?> screen = null;
        switch (item.getItemId()) {
            case R.id.nav_plan:
                screen = PlanActivity.class;
                break;
            case R.id.nav_variants:
                screen = VariantsActivity.class;
                break;
            case R.id.nav_themes:
                screen = ThemesActivity.class;
                break;
            case R.id.nav_theory:
                screen = TheoryListActivity.class;
                break;
            case R.id.nav_tariffs:
                screen = Payment1Activity.class;
                break;
            case R.id.nav_promo:
                screen = PromoActivity.class;
                break;
            case R.id.nav_reviews:
                screen = ReviewActivity.class;
                break;
            case R.id.nav_logout:
                app.getApi().logout();
                Intent intent = new Intent(this, LoginActivity.class);
                // CLEAR_TASK together with NEW_TASK empties the back stack, so Back from the login
                // screen cannot return to a signed-in screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        if (screen != null) {
            startActivity(new Intent(this, screen));
            // Finishing makes each drawer jump replace the current screen instead of stacking on
            // top of it.
            finish();
        }
        return true;
    }
}
