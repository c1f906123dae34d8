package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import apps.driefcase.com.R;

import com.bumptech.glide.Glide;

/**
 * One page of the more-about slider: the slide's image, loaded from its URL.
 */
public class SlideImageFragment extends Fragment {

    // The system recreates a page through the empty constructor, so the URL rides in the arguments.
    public SlideImageFragment() {
    }

    public SlideImageFragment(String imageUrl) {
        Bundle arguments = new Bundle();
        arguments.putString("img_url", imageUrl);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String imageUrl = requireArguments().getString("img_url", "");
        View view = inflater.inflate(R.layout.slide_image, container, false);
        ImageView image = view.findViewById(R.id.slideImage);
        if (!imageUrl.isEmpty()) {
            Glide.with(this).load(imageUrl).into(image);
        }
        return view;
    }
}
