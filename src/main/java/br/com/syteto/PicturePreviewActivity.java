/*
 * Opens a full-screen image view and loads the picture into it with Picasso, showing a placeholder
 * until the image arrives.
 */
package br.com.syteto;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import br.com.evdefen.R;

import com.squareup.picasso.Picasso;

/**
 * Shows a posted picture, whose address comes in the "url" extra, on the whole screen.
 */
public class PicturePreviewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView ivPicture = new ImageView(this);
		// FIT_CENTER scales the whole picture into the screen and keeps its proportions.
		ivPicture.setScaleType(ImageView.ScaleType.FIT_CENTER);
		setContentView(ivPicture);
		Picasso.with(this).load(getIntent().getStringExtra("url")).placeholder(R.drawable.holder300x300).into(ivPicture);
	}
}
