/*
 * Supplies images for HTML rendered into a TextView. getDrawable returns a placeholder right away
 * and starts LoadImage, which downloads the bitmap in the background, adds it to the same
 * drawable, resizes it and re-sets the text so the view lays out again. Each path sizes images the
 * same way: it scales the image to Width and keeps the aspect ratio, unless the image is no wider
 * than Width, in which case its own size is kept. ImageGetterAsyncTask is a separate path that
 * loads with GlideApp into a URLDrawable and grows the container's height.
 */
package com.obtevik.karostartupclient;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class URLImageParser implements Html.ImageGetter {
    TextView container;
    Context context;
    /**
     * Largest width an image may take. Wider images are scaled down to it, and narrower ones keep
     * their own size.
     */
    int Width;

    public URLImageParser(TextView t, Context c, int sWidth) {
        this.context = c;
        this.container = t;
        this.Width = sWidth;
    }

    @Override
    public Drawable getDrawable(final String source) {
        // Level 0 holds the loading placeholder and level 1 later holds the downloaded bitmap; the
        // drawable starts at level 0, so the placeholder shows first.
        final LevelListDrawable d = new LevelListDrawable();
        Drawable empty = context.getResources().getDrawable(R.drawable.loading);
        d.addLevel(0, 0, empty);
        // Scale to the available width, unless the image is already narrower
        int width = Width;
        // Example: with Width 1000 and a 200x100 placeholder the factor is 5 and the height 500,
        // but since 200 <= 1000 the check below keeps 200x100. A 1200x600 placeholder would
        // instead get 1000x500.
        float scalingFactor = ((float) width / empty.getIntrinsicWidth());
        int scaledHeight = (int) (empty.getIntrinsicHeight() * scalingFactor);
        Log.e("fetchDrawableScreen", "WidthReceived: " + width + " ::: Scaling Factor: " + scalingFactor + " ::: Scaled Height: " + scaledHeight);
        int intrinsicHeight = empty.getIntrinsicHeight();
        int intrinsicWidth = empty.getIntrinsicWidth();
        Log.e("fetchDrawableIntrinsic", "Height: " + intrinsicHeight + " ::: Width: " + intrinsicWidth);
        if (intrinsicWidth <= Width) {
            width = intrinsicWidth;
            scaledHeight = intrinsicHeight;
        }
        d.setBounds(0, 0, width, scaledHeight);
        // The drawable is returned at once because the HTML parser needs it right away; the task
        // fills it in later. AsyncTask requires execute to be called on the main thread.
        new LoadImage().execute(source, d);

        return d;
    }

    class LoadImage extends AsyncTask<Object, Void, Bitmap> {
        private LevelListDrawable mDrawable;

        @Override
        protected Bitmap doInBackground(Object... args) {
            // Arguments arrive in the order given to execute: the URL, then the LevelListDrawable
            // to fill.
            String source = (String) args[0];
            mDrawable = (LevelListDrawable) args[1];
            Log.d("LoadImage", "doInBackground " + source);
            // The stream is closed once decoded, also when decoding fails.
            try (InputStream in = new URL(source).openStream()) {
                // decodeStream returns null for data it cannot decode; on I/O errors null is
                // returned too, and either way the placeholder stays.
                return BitmapFactory.decodeStream(in);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            Log.d("LoadImage", "onPostExecute drawable " + mDrawable);
            Log.d("LoadImage", "onPostExecute bitmap " + bitmap);
            if (bitmap != null) {
                BitmapDrawable d = new BitmapDrawable(bitmap);
                mDrawable.addLevel(1, 1, d);
                int width = Width;
                // Example: a 2000x1500 bitmap with Width 1000 gives a factor of 0.5, so the bounds
                // become 1000x750.
                float scalingFactor = ((float) width / bitmap.getWidth());
                int scaledHeight = (int) (bitmap.getHeight() * scalingFactor);
                Log.e("fetchDrawableScreen", "WidthReceived: " + width + " ::: Scaling Factor: " + scalingFactor + " ::: Scaled Height: " + scaledHeight);
                int intrinsicHeight = bitmap.getHeight();
                int intrinsicWidth = bitmap.getWidth();
                Log.e("fetchDrawableIntrinsic", "Height: " + intrinsicHeight + " ::: Width: " + intrinsicWidth);
                if (intrinsicWidth <= Width) {
                    width = intrinsicWidth;
                    scaledHeight = intrinsicHeight;
                }
                Log.e("fetchDrawableStiingSize", "Height: " + scaledHeight + " ::: Width: " + width);
                mDrawable.setBounds(0, 0, width, scaledHeight);
                // Switching to level 1 makes the drawable show the bitmap instead of the
                // placeholder.
                mDrawable.setLevel(1);
                // Setting the same text again makes the TextView lay out again with the drawable's
                // new bounds; without it the space stays placeholder-sized.
                CharSequence t = container.getText();
                container.setText(t);
            }
        }
    }

    /**
     * Loads an image into the given URLDrawable, sized by fetchDrawable, then grows the container
     * to make room for it.
     */
    public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
        URLDrawable urlDrawable;

        public ImageGetterAsyncTask(URLDrawable d) {
            this.urlDrawable = d;
        }

        @Override
        protected Drawable doInBackground(String... params) {
            String source = params[0];
            return fetchDrawable(source);
        }

        @Override
        protected void onPostExecute(Drawable result) {
            // A failed load leaves the drawable empty.
            if (result == null) return;
            Log.e("onPostExecute", "Intrinsic Width: " + result.getIntrinsicWidth() + " ::: Intrinsic height: " + result.getIntrinsicHeight());
            Log.e("onPostExecute", "Result Width: " + result.getBounds().right + " ::: Result height: " + result.getBounds().bottom);
            // Copies the bounds fetchDrawable set on the result, so the wrapper takes the image's
            // scaled size.
            urlDrawable.setBounds(0, 0, 0 + result.getBounds().right, 0 + result.getBounds().bottom);
            urlDrawable.drawable = result;

            // Adds the image's height to the container's current height, so each finished load
            // makes the view taller by that amount.
            URLImageParser.this.container.setHeight(URLImageParser.this.container.getHeight() + result.getBounds().bottom);
            URLImageParser.this.container.setEllipsize(null);
        }

        public Drawable fetchDrawable(String urlString) {
            Drawable d = null;
            try {
                // submit().get() blocks until Glide finishes, so this may only run off the main
                // thread, as it does from doInBackground. A failed or interrupted load lands in
                // the catch and returns null.
                d = GlideApp.with(context).load(urlString).submit().get();
                int width = Width;
                float scalingFactor = ((float) width / d.getIntrinsicWidth());
                int scaledHeight = (int) (d.getIntrinsicHeight() * scalingFactor);
                Log.e("fetchDrawableScreen", "WidthReceived: " + width + " ::: Scaling Factor: " + scalingFactor + " ::: Scaled Height: " + scaledHeight);
                int intrinsicHeight = d.getIntrinsicHeight();
                int intrinsicWidth = d.getIntrinsicWidth();
                Log.e("fetchDrawableIntrinsic", "Height: " + intrinsicHeight + " ::: Width: " + intrinsicWidth);
                if (intrinsicWidth <= Width) {
                    width = intrinsicWidth;
                    scaledHeight = intrinsicHeight;
                }
                d.setBounds(0, 0, width, scaledHeight);
            } catch (Exception e) {
                Log.e("fetchDrawable", "Unable to load " + urlString, e);
                return null;
            }
            return d;
        }
    }
}
