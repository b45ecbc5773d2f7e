/*
 * Each guide page is one full-size image built in code, with no layout file. The image id travels
 * in the fragment arguments, so a page recreated by the system still knows its image.
 */
package cc.garsatec.www.fragment;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One page of the splash guide: a single image filling the page.
 */
public class SplashScreenFragment extends BaseFragment {
    private static final String ARG_IMAGE_RES = "arg_image_res";

    /**
     * Use this factory rather than the constructor, because onCreateView reads the image id from
     * the arguments set here.
     */
    public static SplashScreenFragment newInstance(@DrawableRes int imageRes) {
        SplashScreenFragment fragment = new SplashScreenFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_IMAGE_RES, imageRes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Fills the page at any aspect ratio by cropping edges instead of stretching.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Without the arguments from newInstance, getArguments() is null and this throws.
        imageView.setImageResource(getArguments().getInt(ARG_IMAGE_RES));
        return imageView;
    }
}
