/*
 * Draws a two-faced textured square that flips about its Y axis, choosing which image each face
 * shows from shared static indexes, and manages the shared table of GL texture names those indexes
 * point into. moveTexture builds each square's texture coordinates so it shows its own rectangle
 * of an image; draw applies the rotation transforms, binds those coordinates and calls
 * drawRightTexture to bind and draw each visible face. createTexture and removeTextures fill and
 * empty the static textures array, which must already hold a slot for an index before
 * createTexture uses it.
 */
package sk.quarerex.squareslivewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class TexturedSquare extends Square {
	
	
	public FloatBuffer mTextureBuffer;        // buffer holding the texture coordinates
	
	/**
	 * GL texture names indexed by image number; currentTexture, previousTexture and nextTexture
	 * index into it and are shared by every square. It is null after removeTextures.
	 */
	public static int[] textures;
	public static int numOfTextures = 0;
	public static int currentTexture = 0;
	public static int previousTexture = 0;
	public static int nextTexture = 0;
	public TexturedSquare() {
		super();
	}
	

	/**
	 * Each 0 in mTextureData becomes left or top and each 1 becomes right or bottom, so the square
	 * shows the [left, right] by [top, bottom] part of the image; with left 0.25 and right 0.5 the
	 * pair (1, 0) becomes (0.5, top). The buffer is direct and in native order because GL reads it
	 * outside the Java heap.
	 */
	public void moveTexture(float left, float top, float right, float bottom, GL11 gl)
	{
		float[] array = new float[mTextureData.length];
		for(int i = 0; i < mTextureData.length/2; i++)
		{
			if(mTextureData[i*2] == 0)
				array[i*2] = left;
			else
				array[i*2] = right;
			if(mTextureData[i*2 + 1] == 0)
				array[i*2 + 1] = top;
			else
				array[i*2 + 1] = bottom;
		}
		ByteBuffer tbb = ByteBuffer.allocateDirect(array.length * 4);
		tbb.order(ByteOrder.nativeOrder());
		mTextureBuffer = tbb.asFloatBuffer();
		mTextureBuffer.put(array);
		mTextureBuffer.position(0);
	}
	
	public static boolean globalLeft = true;
	public static int globalSide = 0;
	
	/**
	 * Vertices 0 to 5 form the first face and 6 to 11 the second. The first is drawn while
	 * rotation mod 360 is at most 110 or at least 250, the second while it is 70 to 290, so at 90
	 * both are drawn and at 30 only the first. With globalSide 0 the first face shows
	 * currentTexture; otherwise the second does. The other face takes previous or next by the
	 * square's own left flag when side is 0 under globalSide 0, or 1 under any other globalSide,
	 * and by globalLeft otherwise.
	 */
	private void drawRightTexture(GL11 gl) {
			if(TexturedSquare.globalSide == 0)
			{
				if(side == 0)
				{

					if(rotation%360 <= 110 || rotation%360 >= 250)
					{
						gl.glBindTexture(GL11.GL_TEXTURE_2D, textures[currentTexture]);
						gl.glDrawArrays (GL11.GL_TRIANGLES, 0, 6);
					}
					if(rotation%360 >= 70 && rotation%360 <= 290)
					{
						gl.glBindTexture(GL11.GL_TEXTURE_2D, textures[left ? previousTexture : nextTexture]); 
						gl.glDrawArrays (GL11.GL_TRIANGLES, 6, 6);
					}
				}else
				{
					if(rotation%360 <= 110 || rotation%360 >= 250)
					{
						gl.glBindTexture(GL11.GL_TEXTURE_2D, textures[currentTexture]);
						gl.glDrawArrays (GL11.GL_TRIANGLES, 0, 6);
					}
					if(rotation%360 >= 70 && rotation%360 <= 290)
					{
						gl.glBindTexture(GL11.GL_TEXTURE_2D, textures[globalLeft ? previousTexture : nextTexture]);
						gl.glDrawArrays (GL11.GL_TRIANGLES, 6, 6);
					}
				}
			}else if(side == 1)
			{
				if(rotation%360 <= 110 || rotation%360 >= 250)
				{
					gl.glBindTexture(GL11.GL_TEXTURE_2D, textures[left ? previousTexture : nextTexture]);
					gl.glDrawArrays (GL11.GL_TRIANGLES, 0, 6);
				}
				if(rotation%360 >= 70 && rotation%360 <= 290)
				{
					gl.glBindTexture(GL11.GL_TEXTURE_2D, textures[currentTexture]);
					gl.glDrawArrays (GL11.GL_TRIANGLES, 6, 6);
				}
				
			}else
			{
				if(rotation%360 <= 110 || rotation%360 >= 250)
				{
					gl.glBindTexture(GL11.GL_TEXTURE_2D, textures[globalLeft ? previousTexture : nextTexture]);
					gl.glDrawArrays (GL11.GL_TRIANGLES, 0, 6);
				}
				if(rotation%360 >= 70 && rotation%360 <= 290)
				{
					gl.glBindTexture(GL11.GL_TEXTURE_2D, textures[currentTexture]);
					gl.glDrawArrays (GL11.GL_TRIANGLES, 6, 6);
				}
			}
	}
	
	
	/**
	 * Every branch pushes the matrix and the end pops it, so one square's transforms never reach
	 * the next. Each branch ends in a Y-axis turn by rotation; before it, phi moves the square
	 * around the pivot (cx, cy).
	 */
	@Override
	public void draw(GL11 gl) {
		// Rotate
		if(aroundZ)
		{
			if(horizontal)
			{
				gl.glPushMatrix();
				gl.glTranslatef(plusX, plusY, 0.0f);
				gl.glRotatef(rotation, 0.0f, 1.0f, 0.0f);// Rotate
			} else
			{	
				gl.glPushMatrix();
				// The depth term is sgn * plusZ * sin(phi in radians): phi 90 gives sgn * plusZ
				// and phi 0 gives 0.
				gl.glTranslatef(cx, cy, phi==0.0f?0.0f:sgn*plusZ*(float)Math.sin(2*Math.PI*(phi/360.0f)));
				gl.glRotatef(phi, 0.0f, 0.0f, 1.0f);// Rotate
				gl.glTranslatef(plusX-cx, plusY-cy, 0.0f);
				gl.glRotatef(rotation, 0.0f, 1.0f, 0.0f);// Rotate
			}
		}else{
			if(horizontal)
			{
				gl.glPushMatrix();
				gl.glTranslatef(cx, cy, 0.0f);
				gl.glRotatef(phi, 0.0f, 1.0f, 0.0f);// Rotate
				gl.glTranslatef(plusX-cx, plusY-cy, 0.0f);
				// Turning by phi then by rotation - phi about the same Y axis adds up to rotation,
				// so phi only changes where the square sits around the pivot.
				gl.glRotatef(rotation-phi, 0.0f, 1.0f, 0.0f);// Rotate
			} else
			{
				gl.glPushMatrix();
				gl.glTranslatef(cx, cy, phi==0.0f?0.0f:0.01f);
				gl.glRotatef(phi, 1.0f, 0.0f, 0.0f);// Rotate
				gl.glTranslatef(plusX-cx, plusY-cy, 0.0f);
				// The -phi undoes the X tilt after the move, leaving the face turned only by
				// rotation.
				gl.glRotatef(-phi, 1.0f, 0.0f, 0.0f);// Rotate
				gl.glRotatef(rotation, 0.0f, 1.0f, 0.0f);// Rotate
			}
		}
		
		// Each square owns its coordinate buffer, so the pointer is set on every draw; moveTexture
		// must have run first or mTextureBuffer is null.
		gl.glTexCoordPointer(2, GL11.GL_FLOAT, 0, mTextureBuffer);
		drawRightTexture(gl);
		
		gl.glPopMatrix();
	}
	
	//texturove koordinaty - druhy trojuholnik je cary vpravo (vlavo by bol normal pri clockwise)
	private static final float[] mTextureData = new float[] { 
		// Mapping coordinates for the vertices
		1.0f, 0.0f,
		0.0f, 0.0f,
		0.0f, 1.0f,
		1.0f, 1.0f,
		1.0f, 0.0f,
		0.0f, 1.0f,

		0.0f, 1.0f,
		0.0f, 0.0f,
		1.0f, 0.0f,
		1.0f, 1.0f,
		0.0f, 1.0f,
		1.0f, 0.0f,
	};
	
	/**
	 * Reads filesDir/walls/wall<index>, with "_land" appended when land is true. Returns 0 on
	 * success and -1 if the file is missing or holds no picture. textures must already hold more
	 * than index entries.
	 */
	public static int createTexture(GL10 gl, Context context, int index, boolean land) {
		InputStream is;
		try {
			is = new FileInputStream(context.getFilesDir()+"/walls/wall"+index+(land?"_land":""));
			Bitmap bitmap;
			try {
				bitmap = BitmapFactory.decodeStream(is);
			} finally {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if(bitmap == null)
				return -1;
			// Deleting the old name before generating keeps one live texture per slot; GL ignores
			// a delete of name 0, so an unused slot causes no error.
			removeTexture(gl, index);
			gl.glGenTextures(1, textures, index); 
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[index]);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                      GL10.GL_TEXTURE_MIN_FILTER,
                      GL10.GL_LINEAR);
              gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                      GL10.GL_TEXTURE_MAG_FILTER,
                      GL10.GL_LINEAR);
			// texImage2D has already copied the pixels into GL, so the bitmap can be freed here.
			bitmap.recycle();
			return 0;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return -1;
		}
	}
	/**
	 * Same upload from a supplied bitmap, which is not recycled here, so the caller still owns it;
	 * the result is always 0.
	 */
	public static int createTexture(GL10 gl, Bitmap bitmap, int index) {
		removeTexture(gl, index);
		gl.glGenTextures(1, textures, index); 
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[index]);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                  GL10.GL_TEXTURE_MIN_FILTER,
                  GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                  GL10.GL_TEXTURE_MAG_FILTER,
                  GL10.GL_LINEAR);
		return 0;
	}
	
	private static void removeTexture(GL10 gl, int index)
	{
		gl.glDeleteTextures(1, textures, index);
	}
	public static void removeTextures(GL10 gl)
	{
		if(textures != null && textures.length > 0)
		{
			gl.glDeleteTextures(textures.length, textures, 0);
			// With the array nulled, createTexture cannot run again until textures is reassigned.
			textures = null;
		}
	}

	
	
	@Override
	public void release() {
		//suppress original
	}
}
