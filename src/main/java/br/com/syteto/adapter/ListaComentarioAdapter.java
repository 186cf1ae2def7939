/*
 * Renders chat comments as rows, placing the logged-in user's messages on the right with a send
 * bubble and others on the left with a receive bubble. getView builds a fresh row on each call and
 * picks the profile image on the matching side. It loads that image through Picasso with
 * CircleTransformation. It then either shows the text as HTML or, when the text is a media link
 * under a fixed storage prefix, shows an image or a play/stop toggle instead. Audio playback is
 * delegated to the ComentarioActivity passed as context, and the field tipo is read on each call
 * and can be set to 3 by getView itself.
 */
package br.com.syteto.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.syteto.ComentarioActivity;
import br.com.syteto.PicturePreviewActivity;
import br.com.syteto.entidade.Comentario;
import br.com.syteto.entidade.Usuario;
import br.com.syteto.image.AnimatedGifImageView;
import br.com.syteto.util.Util;
import br.com.evdefen.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.List;

public class ListaComentarioAdapter extends BaseAdapter {
	private final List<Comentario> ltComentario;
	private final Activity activity;
	private int tipo;
	private final int ehConversa;
	private Context context;
	private String mUserId;
	private Usuario us;
	
	
	public ListaComentarioAdapter(Activity activity, List<Comentario> ltComentario, int tipo, int ehConversa, Context _context, String mUserId, Usuario us) {
		this.ltComentario = ltComentario;
		this.activity = activity;
		this.tipo = tipo;
		this.ehConversa = ehConversa;
		this.context = _context;
		this.mUserId = mUserId;
		this.us = us;
	}
	
	@Override
	public int getCount() {
		return this.ltComentario.size();
	}

	@Override
	public Object getItem(int pos) {
		return ltComentario.get(pos);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0, so rows cannot be told apart by id.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated on every call and convertView is not reused, so the holder, tags
		// and click listeners set below belong only to this new view.
		View v = activity.getLayoutInflater().inflate(R.layout.comentario, null);
		
	    final ViewHolder holder = new ViewHolder();
	    holder.btXDesc = (TextView) v.findViewById(R.id.tvXDesc);
		holder.tvXData = (TextView) v.findViewById(R.id.tvXData);
		holder.ivFotoLeft = (ImageView) v.findViewById(R.id.imgFotoLeft);
		holder.ivFotoRight = (ImageView) v.findViewById(R.id.imgFotoRight);
		holder.ivCamera = (ImageView) v.findViewById(R.id.imgCamera);
		holder.ivPostedPicture = (AnimatedGifImageView) v.findViewById(R.id.ivPostedPicture);
		
	    
		holder.llComment = (LinearLayout) v.findViewById(R.id.llMessage);
		holder.llComentario = (LinearLayout) v.findViewById(R.id.llComentario);
			   
		v.setTag(holder);
		Comentario cm = ltComentario.get(position);
		
		// A message is the user's own when its user id string equals the login id of us converted
		// to text; for example, login id 42 matches user id "42".
		boolean isMe = cm.getUserId().equals(String.valueOf(us.getIdLogin()));
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		if (isMe) {// right
            holder.llComment.setBackgroundResource(R.drawable.chat_new_send);
            holder.ivFotoRight.setVisibility(View.VISIBLE);
            holder.ivFotoLeft.setVisibility(View.GONE);
            holder.llComentario.setGravity(Gravity.RIGHT);
            
            layoutParams.setMargins(0, 0, 180, 0);
            holder.llComment.setLayoutParams(layoutParams);
        } else {// left
        	holder.llComment.setBackgroundResource(R.drawable.chat_new_receive);
            holder.ivFotoRight.setVisibility(View.GONE);
            holder.ivFotoLeft.setVisibility(View.VISIBLE);
            holder.llComentario.setGravity(Gravity.LEFT);
        }
        
        // Applies the params for both sides: for own messages they carry the 180-pixel right
        // margin set above, and for others they stay plain wrap-content with no margins.
        holder.llComment.setLayoutParams(layoutParams);
        
        ImageView profileView = null;
		if (isMe) {
			profileView = holder.ivFotoRight;
		} else {
			profileView = holder.ivFotoLeft;
		}
        
        // A missing or empty photo name is replaced with a default avatar address before loading.
        // The replacement is written into the Comentario itself, so it stays in place for later
        // redraws.
        if (cm.getNomeFoto() == null || String.valueOf(cm.getNomeFoto()).length() == 0){
        	cm.setNomeFoto("https://www.avatar.example/images/no-photo.png?width=64");
        }
        
        if (isMe)
        	cm.setNomeFoto(cm.getNomeFoto());
        else
        	cm.setNomeFoto(cm.getNomeFoto());
        
        
        // Loads the avatar at 60 by 60, center-cropped and then cut to a circle, into whichever
        // side's image view was chosen above; the placeholder shows until the load finishes.
        Picasso.with(context).load(cm.getNomeFoto()).resize(60, 60).centerCrop().transform(new CircleTransformation()).placeholder(R.drawable.placeholder).into(profileView);
        
        // When tipo is 3 the right photo is hidden even for the user's own messages.
        if (tipo == 3)
        	holder.ivFotoRight.setVisibility(View.GONE);

		// Text that starts with the fixed storage prefix is treated as media, not text: the text
		// view and posted picture are hidden and ivCamera shows the media. Links containing smiles
		// load as a 66-pixel sticker, and links containing .3gp become an audio toggle. Any other
		// link loads as a 300-pixel image that opens PicturePreviewActivity on tap.
		if (cm.getComentario().startsWith("https://s3.amazonaws.com/viurecado/")){
	    	holder.btXDesc.setVisibility(View.GONE);
	    	holder.ivPostedPicture.setVisibility(View.GONE);
	    	holder.ivCamera.setVisibility(View.VISIBLE);
	    	if (cm.getComentario().contains("smiles"))
	    		Picasso.with(context).load(cm.getComentario()).resize(66, 66).centerCrop().placeholder(R.drawable.placeholder).into(holder.ivCamera);
	    	else{
	    		if (cm.getComentario().contains(".3gp")){
	    			// tag holds "<state>;<url>", state 1 = stopped, 0 = playing
	    			holder.ivCamera.setTag("1;" + cm.getComentario());
	    			holder.ivCamera.setBackgroundResource(android.R.drawable.ic_media_play);
	    			holder.btXDesc.setText(Html.fromHtml(cm.getComentario()));
	    			holder.ivCamera.setOnClickListener( new View.OnClickListener() {
						public void onClick(View v) {
							// Reads the state and url back from the tag this row set, so the
							// toggle state lives on the view, not in the adapter. For "1;u" it
							// shows the stop icon, stores "0;u" and plays u; for "0;u" it does the
							// reverse and stops playback.
							String p = (String) v.getTag();
							String t = p.split(";")[0];
							String t2 = p.split(";")[1];
							
							// The context given to the constructor is cast here, so a context that
							// is not a ComentarioActivity throws ClassCastException on tap.
							ComentarioActivity activity = (ComentarioActivity) context;
							if (t.equals("1")){
								holder.ivCamera.setBackgroundResource(R.drawable.ic_media_stop);
								v.setTag("0;" + t2);
								activity.playSound(t2, v);
							}
							else {
								holder.ivCamera.setBackgroundResource(android.R.drawable.ic_media_play);
								v.setTag("1;" + t2);
								activity.stopSound();
							}
					      }
							} 
					);
	    		}
	    		else {
	    			Picasso.with(context).load(cm.getComentario()).resize(300, 300).centerCrop().placeholder(R.drawable.holder300x300).into(holder.ivCamera);
	    			// The url is kept on the view's tag so the listener reads it from the clicked
	    			// view rather than from a list position.
	    			holder.ivCamera.setTag(cm.getComentario());
	    			holder.ivCamera.setOnClickListener(new View.OnClickListener() {
	    				@Override
						public void onClick(View arg0) {
							String url = (String)arg0.getTag();
							Intent i = new Intent(context, PicturePreviewActivity.class);
							i.putExtra("url", url);
							context.startActivity(i);
						}
	    			});
	    		}
	    	}
	    	// Tapping the posted picture replaces its content with the loading animation, first as
	    	// an animated GIF fitted to center and then as a plain image resource.
	    	holder.ivPostedPicture.setOnClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			holder.ivPostedPicture.setAnimatedGif(
							R.drawable.loading,
	    				    AnimatedGifImageView.TYPE.FIT_CENTER);
	    			holder.ivPostedPicture.setImageResource(R.drawable.loading);
	    		}
	    	});

		}
		else {
	    		// Plain comments are rendered as HTML, and both media views are hidden so only the
	    		// text shows.
	    		holder.btXDesc.setText(Html.fromHtml(cm.getComentario()));
	    		holder.ivPostedPicture.setVisibility(View.GONE);
	    		holder.ivCamera.setVisibility(View.GONE);
	    		holder.btXDesc.setVisibility(View.VISIBLE);
		}

		try {
			// The footer is the formatted date, a dash and the author.
			if (cm.getDtComentario() != null)
				holder.tvXData.setText(Util.getDate(cm.getDtComentario().getTime()) + " - " + cm.getAutor());
			else{
				Log.e("DATABASE","DATA NULA");
				holder.ivFotoRight.setVisibility(View.GONE);
				// Setting tipo changes adapter state, so every row drawn after one with no date
				// also hides its right photo through the tipo check above.
				tipo = 3;
			}
		}catch(Exception e){
			Log.e("DATABASE", String.valueOf(e.getMessage()));
		}
		
		return v;
	}
	
	/**
	 * Holds the row's views; because getView inflates a new row every time, the holder is attached
	 * as the tag but never read back here.
	 */
	class ViewHolder {
		  TextView btXDesc;
		  TextView tvXData;
		  ImageView  ivFotoLeft, ivFotoRight, ivCamera;
		  LinearLayout llComment;
		  LinearLayout llComentario;
		  AnimatedGifImageView ivPostedPicture;
		}
		
	
	
	/**
	 * Picasso transformation that crops a bitmap to a circle and reports a fixed cache key.
	 */
	public class CircleTransformation implements Transformation {
		
		 @Override
		    public Bitmap transform(Bitmap source) {
		        Bitmap newBitmap = null;
		        try {
		            // Draws onto a new ARGB_8888 bitmap of the source's size: first an opaque
		            // circle centered in it with a radius of half the width, then the source with
		            // SRC_IN so only pixels inside the circle remain. For a 60 by 60 input the
		            // circle has center (30, 30) and radius 30, and the corners stay transparent.
		            newBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		            Canvas canvas = new Canvas(newBitmap); //target bitmap must be mutable
	                Paint paint = new Paint();
	                Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
	                paint.setAntiAlias(true);
	                canvas.drawARGB(0, 0, 0, 0);
	                paint.setColor(0xff424242);
	                canvas.drawCircle(source.getWidth() / 2, source.getHeight() / 2, source.getWidth() / 2, paint);
	                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	                canvas.drawBitmap(source, rect, rect, paint);
	                // Picasso expects a transformation to recycle the source when it returns a
	                // different bitmap, and newBitmap here is a freshly created one.
	                if (newBitmap != source) {
	                    source.recycle();
	                }
		        } catch (NullPointerException npe) {
					Log.e("DATABASE", String.valueOf(npe.getMessage()));
				}
		        catch (OutOfMemoryError outofError) {
		        	Log.e("DATABASE", String.valueOf(outofError.getMessage()));
				}
		        catch (Exception e) {
		        	Log.e("DATABASE", String.valueOf(e.getMessage()));
				}
		        return newBitmap;
		    }

		    @Override
		    public String key() {
		        // Picasso uses this string as part of its cache key, so it must stay stable and
		        // distinct from the keys of other transformations.
		        return "circle()";
		    }

		 /**
		  * Makes a mutable copy of a bitmap. It copies the pixels into a memory-mapped temporary
		  * file on external storage, recycles the input, creates a fresh bitmap of the same size
		  * and config, and copies the pixels back. The mapped region is getRowBytes times height
		  * bytes, for example 240 times 60 for a 60 by 60 ARGB_8888 image. On an I/O failure the
		  * stack trace is printed and imgIn is returned, which is already recycled if the failure
		  * came after the recycle step.
		  */
		 public Bitmap convertToMutable(Bitmap imgIn) {
			    try {
			        //this is the file going to use temporally to save the bytes.
			        // This file will not be a image, it will store the raw image data.
			        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "temp.tmp");

			        //Open an RandomAccessFile
			        RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");

			        // get the width and height of the source bitmap.
			        int width = imgIn.getWidth();
			        int height = imgIn.getHeight();
			        Bitmap.Config type = imgIn.getConfig();

			        //Copy the byte to the file
			        FileChannel channel = randomAccessFile.getChannel();
			        MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, imgIn.getRowBytes()*height);
			        imgIn.copyPixelsToBuffer(map);
			        //recycle the source bitmap, this will be no longer used.
			        imgIn.recycle();
			        System.gc();// try to force the bytes from the imgIn to be released

			        //Create a new bitmap to load the bitmap again.
			        imgIn = Bitmap.createBitmap(width, height, type);
			        // Rewinds the buffer, because copyPixelsToBuffer left its position at the end
			        // of the written pixels.
			        map.position(0);
			        //load it back from temporary 
			        imgIn.copyPixelsFromBuffer(map);
			        //close the temporary file and channel , then delete that also
			        channel.close();
			        randomAccessFile.close();

			        // delete the temp file
			        file.delete();

			    } catch (FileNotFoundException e) {
			        e.printStackTrace();
			    } catch (IOException e) {
			        e.printStackTrace();
			    }
			    return imgIn;
			}
	}

}
