/*
 * Turns an image given as a file, a bitmap or a byte array into a bitmap that fits inside a
 * requested width and height. decodeScaled reads the size first and fits it into the box, keeping
 * the aspect ratio. It then asks calculateInSampleSize for a subsampling factor and decodes. When
 * the source is larger than the box, it draws it scaled onto a new ARGB_8888 bitmap and rotates
 * file images by their EXIF orientation. Images within the box come back unscaled, and
 * decodeToScreen uses the screen size as the box.
 */
package com.fensatro.hdclass.common.whiteboard.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.util.Log;

import com.fensatro.hdclass.common.util.DensityUtils;
import com.fensatro.hdclass.common.whiteboard.b.DataSourceType;

import java.io.File;
import java.io.IOException;

/**
 * Decodes images from files, bitmaps or byte arrays and scales them to a
 * target size.
 */
public class BitmapDecoder {

  /**
   * 计算样本大小
   */
  public static int calculateInSampleSize(BitmapFactory.Options options,
      int reqWidth, int reqHeight) {
    // 默认为不缩放
    int inSampleSize = 1;
    // 源图片的高度和宽度
    final int height = options.outHeight;
    final int width = options.outWidth;

    // Uses the bounds stored in options, so call it after a bounds-only decode. The smaller
    // rounded ratio wins: 4000x3000 for 1000x750 gives ratios of 4 and 4, so 4. A side far below
    // its target can round to 0 and make the minimum 0.
    if (height > reqHeight || width > reqWidth) {

      // 计算出实际宽高和目标宽高的比率
      final int heightRatio = Math.round((float) height / (float) reqHeight);
      final int widthRatio = Math.round((float) width / (float) reqWidth);

      // 选择宽和高中最小的比率作为inSampleSize的值
      inSampleSize = (heightRatio < widthRatio) ? heightRatio : widthRatio;
    }
    // 像素数超过目标的两倍时继续增大采样率
    int maxPixels = reqWidth * reqHeight * 2;
    float pixels = width * height;
    // Raise the factor until the sampled pixel count is at most twice the target area: 12,000,000
    // / 16 = 750,000 is under 1,500,000, so 4 stays. A factor of 0 divides a nonzero count to
    // infinity, so the loop lifts it to 1 or more.
    while (pixels / (inSampleSize * inSampleSize) > maxPixels) {
      inSampleSize++;
    }
    return inSampleSize;
  }

  /**
   * 解码图片，若原图大于目标尺寸则按比例缩放到新的位图上
   * 
   * @param data
   *          图片数据，类型由type决定
   * @param type
   *          数据来源类型
   * @param width
   *          期望缩放到的宽度
   * @param height
   *          期望缩放到的高度
   * @return 解码后的位图
   */
  public static Bitmap decodeScaled(Object data, DataSourceType type,
      float width, float height) {

    Bitmap originBitmap = null;
    // First decode with inJustDecodeBounds=true to check dimensions
    final BitmapFactory.Options options = new BitmapFactory.Options();
    // Bounds-only pass: the decoders fill outWidth and outHeight and return null. For BITMAP the
    // sizes are copied in, so the later steps read the same fields.
    options.inJustDecodeBounds = true;
    switch (type) {
    case FILE:
      File file = (File) data;
      originBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
      break;
    case BITMAP:
      originBitmap = (Bitmap) data;
      options.outHeight = originBitmap.getHeight();
      options.outWidth = originBitmap.getWidth();
      break;
    case BYTES:
      byte[] bytes = (byte[]) data;
      originBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
          options);
      break;
    default:
      break;
    }

    int realHeight = options.outHeight;
    int realWidth = options.outWidth;
    float original = (float) realWidth / realHeight;
    float target = width / height;
    int destHeight;
    int destWidth;
    boolean needScale = false;
    // 原图大于目标尺寸时需要缩放
    if (realHeight > height || realWidth > width) {

      needScale = true;
      // 原图宽高比小于目标宽高比
      if (original < target) {
        destHeight = (int) height; // 以高度为基准
        destWidth = (int) (realWidth * (height / realHeight)); // 以比例计算宽度
      }
      // 原图宽高比大于目标宽高比
      else if (original > target) {
        destWidth = (int) width; // 以宽度为基准
        destHeight = (int) ((width / realWidth) * realHeight); // 以比例计算高度
      }
      // 宽高比相同，则等比缩放
      else {
        destHeight = (int) height;
        destWidth = (int) width;
      }
    } else {
      destHeight = realHeight;
      destWidth = realWidth;
    }
    // 设定缩放比例
    options.inSampleSize = calculateInSampleSize(options, destWidth,
        destHeight);

    options.inJustDecodeBounds = false;
    // 解码时使用的临时缓冲区
    options.inTempStorage = new byte[16 * 1024];

    // Only the file decode passes options, so the sample size applies there alone. Byte arrays are
    // decoded at full size, and a passed bitmap is used as is.
    switch (type) {
    case FILE:
      File file = (File) data;
      originBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
      break;
    case BITMAP:
      originBitmap = (Bitmap) data;
      break;
    case BYTES:
      byte[] bytes = (byte[]) data;
      originBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
      break;
    default:
      break;
    }

    Bitmap resultBitmap = null;
    if (!needScale) {
      resultBitmap = originBitmap;
    } else {
      try {
        resultBitmap = Bitmap.createBitmap(destWidth, destHeight,
            Bitmap.Config.ARGB_8888);
      } catch (OutOfMemoryError e1) {
        resultBitmap = null;
        e1.printStackTrace();
        // No bitmap to draw on: the board shows no image
        return resultBitmap;
      }
      // 计算缩放比例
      float scaleX = (float) destWidth / options.outWidth;
      // outWidth and outHeight now describe the bitmap held: the subsampled size for files, the
      // first-pass bounds for byte arrays and the bitmap's own size otherwise. Each scale
      // therefore maps that bitmap exactly onto the destination.
      float scaleY = (float) destHeight / options.outHeight;
      // 计算出缩放的中心点
      float centerX = destWidth / 2f;
      float centerY = destHeight / 2f;

      Matrix matrix = new Matrix();
      matrix.setScale(scaleX, scaleY, centerX, centerY);

      Canvas canvas = new Canvas(resultBitmap);

      canvas.setMatrix(matrix);

      // Draw the source centred on the destination centre, then scale about that centre. Example:
      // 2000x1000 into 1000x500 is drawn at x = -500, spanning -500 to 1500, which halving about
      // 500 maps to 0 to 1000.
      canvas.drawBitmap(originBitmap,
          (float) (centerX - (originBitmap.getWidth() / 2d)),
          (float) (centerY - (originBitmap.getHeight() / 2d)), new Paint(
              Paint.FILTER_BITMAP_FLAG));
      
      try {
        Matrix m = new Matrix();
        // Rotation is read only for files and only on this scaling branch; otherwise m stays the
        // identity.
        if (type == DataSourceType.FILE) {
          ExifInterface exif = new ExifInterface(
              ((File) data).getAbsolutePath());
          int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
              ExifInterface.ORIENTATION_UNDEFINED);
          Log.d("EXIF", "Exif: " + orientation);
          if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            m.postRotate(90);
            Log.d("EXIF", "Exif: " + orientation);
          } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            m.postRotate(180);
            Log.d("EXIF", "Exif: " + orientation);
          } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            m.postRotate(270);
            Log.d("EXIF", "Exif: " + orientation);
          }
        }
        resultBitmap = Bitmap.createBitmap(
            resultBitmap, 0, 0, resultBitmap.getWidth(), resultBitmap.getHeight(),
            m, true);
      } catch (IOException e) {
        // 读取EXIF失败时不旋转
      }

      // A bitmap passed in as BITMAP is recycled here too when scaling happened, so the caller
      // must not draw it afterwards.
      originBitmap.recycle();
    }

    return resultBitmap;
  }

  /**
   * 按屏幕尺寸解码并缩放图片
   * 
   * @param data
   *          图片数据，类型由type决定
   * @param type
   *          数据来源类型
   * @param context
   * @return 解码后的位图
   */
  public static Bitmap decodeToScreen(Object data, DataSourceType type,
      Context context) {
    int destHeight = DensityUtils.getScreenSize(context).y; // 屏幕高度
    int destWidth = DensityUtils.getScreenSize(context).x; // 屏幕宽度
    return decodeScaled(data, type, destWidth, destHeight);
  }
}
