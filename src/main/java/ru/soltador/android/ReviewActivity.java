/*
 * Shows a list of user reviews loaded from the reviews service, each inflated from a row layout
 * and added to one container, under a toolbar and navigation drawer. onCreate binds the views,
 * sets up the drawer, reports a page-view event and enqueues the list request. The callback either
 * fills reviewsLayout and reveals root, or hides the spinner and shows an error Snackbar. Each row
 * can add exam results, a video thumbnail that opens the video, and a link to the author's social
 * profile. onAction, bound to the action view, reports a click event and opens the reviews page in
 * a browser.
 */
package ru.soltador.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.yandex.metrica.YandexMetrica;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.soltador.android.util.model.api.review.EgeResult;
import ru.soltador.android.util.model.api.review.Review;
import ru.soltador.android.util.model.api.review.ReviewList;

public class ReviewActivity extends BaseActivity {

    /**
     * Used as the value of both the "page" attribute reported in onCreate and the "click"
     * attribute in onAction, so both events name the same screen.
     */
    private static final String PAGE = "reviews";
    @Bind(R.id.reviewsLayout)
    LinearLayout reviewsLayout;

    @Bind(R.id.progress)
    View progress;

    @Bind(R.id.root)
    View root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);
        ButterKnife.bind(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Отзывы");
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Marks the drawer menu item at index 7 as the current screen.
        navigationView.getMenu().getItem(7).setChecked(true);

        Map<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("page", PAGE);
        // Reported on every onCreate, so a recreated activity, for example after rotation, reports
        // the view again.
        YandexMetrica.reportEvent("static", eventAttributes);


        // Retrofit delivers these callbacks on the main thread, so the views can be changed
        // directly inside them.
        app.getApi().getReviewsService().getList().enqueue(new Callback<ReviewList>() {
            @Override
            public void onResponse(Call<ReviewList> call, Response<ReviewList> response) {
                // On an error status or an empty body the spinner gives way to an error and the
                // content stays hidden, as on a failure below.
                if (!response.isSuccess() || response.body() == null) {
                    progress.setVisibility(View.GONE);
                    Snackbar.make(root, R.string.error_unknown, Snackbar.LENGTH_LONG).show();
                    return;
                }
                LayoutInflater inflater = getLayoutInflater();
                // Clears earlier rows first, so the container holds only the rows from this
                // response.
                reviewsLayout.removeAllViews();
                Review[] reviews = response.body().getReviews();
                for (final Review item : reviews) {
                    // Inflated with a null parent, so the layout attributes on the row's root are
                    // not applied, and addView below gives the row default ones.
                    View vi = inflater.inflate(R.layout.review_item, null);

                    TextView author = (TextView) vi.findViewById(R.id.author);

                    ImageView img = (ImageView) vi.findViewById(R.id.imageView);
                    // The avatar loads asynchronously with the application context; the text
                    // fields are filled without waiting for the image.
                    Picasso.with(app.getApplicationContext())
                            .load(item.getUserpic())
                            .into(img);
                    author.setText(item.getAuthor());
                    TextView desc = (TextView) vi.findViewById(R.id.desc);
                    desc.setText(item.getDescript());
                    // Exam results appear only when the list is non-null; they then take the
                    // divider's place in the row, and the heading uses the feminine verb form only
                    // when gender equals "f".
                    if (item.getEgeResults() != null) {
                        vi.findViewById(R.id.resultsLayout).setVisibility(View.VISIBLE);
                        vi.findViewById(R.id.divider).setVisibility(View.GONE);
                        String text = "";
                        for (EgeResult r: item.getEgeResults()) {
                            // Each result adds one HTML line: the subject, a colon, the score in
                            // bold green, then a line break; results of 80 and 75 give two such
                            // lines, both ending in "<br />".
                            text = text + r.getSubject() + ": <b><font color=\"#33B429\">" + r.getResult() + "</font></b><br />";
                        }
                        // Drop the trailing "<br />"
                        ((TextView) vi.findViewById(R.id.results)).setText(Html.fromHtml(text.length() >= 6 ? text.substring(0, text.length() - 6) : text));
                        ((TextView) vi.findViewById(R.id.resultsHead)).setText((item.getGender().equals("f") ? "Набрала" : "Набрал") + " на ЕГЭ:");
                    }
                    ((TextView) vi.findViewById(R.id.review)).setText(item.getText());
                    ((TextView) vi.findViewById(R.id.date)).setText(item.getReviewTime());
                    // With a non-empty video link, a thumbnail named after the review id is loaded
                    // and the video card is shown; without one, the card keeps the visibility set
                    // in the row layout.
                    if (item.getVideo() != null && !item.getVideo().isEmpty()) {
                        ImageView videoImg = (ImageView) vi.findViewById(R.id.video);
                        Picasso.with(app.getApplicationContext())
                                .load("https://soltador.ru/bundles/app/img/reviews/video/" + item.getId() + ".png")
                                .into(videoImg);
                        CardView vl = (CardView) vi.findViewById(R.id.videoLayout);
                        vl.setVisibility(View.VISIBLE);
                        vl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Rewrites an embed-style video link into a watch-style link
                                // before opening it with ACTION_VIEW; a link without the embed
                                // prefix passes through unchanged.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getVideo().replace("https://www.youtube.com/embed/", "http://www.youtube.com/watch?v="))));
                            }
                        });
                    }

                    // Only when a profile handle is present is the icon shown and the author area
                    // made clickable; the handle is appended to the social site's base address to
                    // build the link.
                    if (item.getVkLink() != null && !item.getVkLink().isEmpty()) {
                        vi.findViewById(R.id.vk).setVisibility(View.VISIBLE);
                        vi.findViewById(R.id.authorLayout).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://vk.com/" + item.getVkLink())));
                            }
                        });
                    }

                    // Rows are added in the order the response lists them.
                    reviewsLayout.addView(vi);
                }
                // root is revealed only after every row is in place, so the list never shows half
                // built.
                progress.setVisibility(View.GONE);
                root.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Call<ReviewList> call, Throwable t) {
                // Same outcome as the error branch in onResponse: the spinner is hidden, root is
                // left as it was, and a Snackbar reports the error.
                progress.setVisibility(View.GONE);
                Snackbar.make(root, R.string.error_unknown, Snackbar.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Reached through the binder's debouncing listener; it reports under the same event name as
     * onCreate but with the "click" key instead of "page", so the two events can be told apart.
     */
    @OnClick(R.id.action)
    public void onAction(View view) {
        Map<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("click", PAGE);
        YandexMetrica.reportEvent("static", eventAttributes);

        // The query parameters tag the visit as coming from the app's action button on the reviews
        // screen.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://soltador.ru/reviews?utm_source=android_app&utm_medium=action_button&utm_campaign=reviews"));
        startActivity(browserIntent);
    }
}
