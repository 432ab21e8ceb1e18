/*
 * Shows the main screen: a parallax pager of five fixed drawable pages, each decoded to a bitmap
 * through Glide when the pager creates it. onCreate must bind views before setupPager, because the
 * pager field is null until bound. Pressing back asks for confirmation before finishing.
 */
package ixtalin.voice.assistant;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.ybq.parallaxviewpager.ParallaxViewPager;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity  {



    @BindView(R.id.viewpager)
    ParallaxViewPager viewpager;

    /**
     * Drawable resource ids in page order. The adapter reads its size and entries, so the list is
     * filled before the adapter is set.
     */
    List<Integer> pageImages = new ArrayList<>();


    private void addPageImages() {
        pageImages.add(R.drawable.hintin1);
        pageImages.add(R.drawable.hintin2);
        pageImages.add(R.drawable.hintin3);
        pageImages.add(R.drawable.hintin4);
        pageImages.add(R.drawable.hintin5);
    }

    private void setupPager() {
        PagerAdapter pagerAdapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return pageImages.size();
            }

            @Override
            public boolean isViewFromObject(View aView, Object anObject) {
                // instantiateItem returns the inflated page view itself as the key object, so an
                // identity comparison is enough.
                return aView == anObject;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Inflated without a parent, then added below at full size so each page fills the
                // pager.
                View v = View.inflate(container.getContext(), R.layout.item_pager, null);
                final ImageView imageView = v.findViewById(R.id.item_img);
                SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        imageView.setImageBitmap(resource);
                    }
                };

                // Glide bound to the activity ties this load to the activity's lifecycle. The
                // bitmap is set only when ready, so a page may appear empty for a moment.
                Glide.with(MainActivity.this)
                        .load(pageImages.get(position))
                        .asBitmap()

                        .into(target);

                container.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                v.setTag(position);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The key object is the page view, so removing it detaches the page created for
                // this position.
                container.removeView((View) object);
            }

        };

        viewpager.setAdapter(pagerAdapter);
    }

    @Override
    public void onBackPressed() {

        // Touching outside or pressing back does not dismiss the dialog. Only the yes button
        // finishes the activity; no just closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage(R.string.dialog_exit_answer)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_exit_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.this.finish();
                    }
                })
                .setNegativeButton(R.string.dialog_exit_no, null)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        addPageImages();
        setupPager();

    }

}
