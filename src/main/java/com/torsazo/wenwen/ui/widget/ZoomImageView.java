/*
 * Shows a bitmap that can be pinch-zoomed and dragged inside a gallery, and decides per touch
 * whether the image or the gallery should act. initZoomImageParams fits the bitmap to the screen,
 * takes that fit scale as the minimum zoom and records the bitmap and screen sizes.
 * triggerTouchEvent runs each event through a NONE/DRAG/ZOOM state machine that rebuilds matrix
 * from the snapshot in savedMatrix, clamping the scale and keeping the image edges against the
 * screen. The returned Controller names the handler: the gallery while loading or when a drag
 * happens at minimum zoom, otherwise the image once it zooms or pans.
 */
package com.torsazo.wenwen.ui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ZoomImageView extends ImageView {
  private static final String TAG = "Touch";

  // These matrices will be used to move and zoom image
  Matrix matrix = new Matrix();
  /**
   * matrix is the transform currently shown; savedMatrix is its snapshot at the first or second
   * finger down, and each move recomputes matrix from that snapshot rather than adding to it.
   */
  Matrix savedMatrix = new Matrix();

  // We can be in one of these 3 states
  private static final int NONE = 0;
  private static final int DRAG = 1;
  private static final int ZOOM = 2;
  /**
   * DRAG starts at the first finger down, and ZOOM only when a second finger lands far enough
   * away. Any finger lifting returns to NONE until the next first-finger down.
   */
  int mode = NONE;

  // Remember some things for zooming
  PointF start = new PointF();
  PointF mid = new PointF();
  float oldDist = 1f;
  float maxScale = 4f;
  float minScale;
  int width, height;
  int screenWidth, screenHeight;
  boolean bLoading = true;

  public enum Controller {
    Unknown,  // start
    Image,    // us
    Gallery,
  }

  /**
   * Reset to Unknown on each first-finger down; once a drag at minimum scale sets Gallery, a
   * second finger in the same gesture cannot start a zoom.
   */
  Controller eventResponser = Controller.Unknown;

  public ZoomImageView(Context context) {
    super(context);
  }

  public ZoomImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  // loading picture completed
  public void setLoadingFinished() {
    bLoading = false;
  }

  // get screen size
  public void setScreenSize() {
    // Requires the view's context to be an Activity; the cast fails otherwise.
    Activity activity = (Activity) getContext();
    Display display = activity.getWindowManager().getDefaultDisplay();
    screenWidth = display.getWidth();
    screenHeight = display.getHeight();
  }

  // Init params for zoomable image
  public void setImageParams(float fMinScale, int iOriWidth, int iOriHeight,
                             Matrix mOriMatrix) {
    minScale = fMinScale;
    // maxScale keeps its earlier value and is raised to minScale + 4 only when it falls below
    // minScale; e.g. minScale 5 gives a maximum of 9.
    if (maxScale < minScale) {
      int iScale = 4;

      maxScale = minScale + iScale;
    }

    width = iOriWidth;
    height = iOriHeight;
    // Keeps a reference to the given matrix, not a copy; initZoomImageParams passes the same
    // object it gave to setImageMatrix.
    matrix = mOriMatrix;
  }

  // get initial image matrix
  public Matrix getInitialImageMatrix(Bitmap bitmap) {
    // initial image scale to fit the view
    Matrix matrix = new Matrix();

    // get screen size
    Activity activity = (Activity) getContext();
    Display display = activity.getWindowManager().getDefaultDisplay();
    int iMaxWidth = display.getWidth();
    int iMaxHeight = display.getHeight();

    // get image size
    int iBitmapWidth = bitmap.getWidth();
    int iBitmapHeight = bitmap.getHeight();

    // original matrix: center the image on the screen
    float fInitialImageShiftX = (iMaxWidth - iBitmapWidth) / 2F;
    // Translating first centers the bitmap; scaling about the screen center by the smaller ratio
    // then keeps it centered and fully visible. E.g. a 480x800 screen and a 960x640 bitmap give a
    // shift of (-240, 80), ratios 0.5 and 1.25, and scale 0.5, leaving a 480x320 image spanning y
    // 240 to 560.
    float fInitialImageShiftY = (iMaxHeight - iBitmapHeight) / 2F;
    matrix.setTranslate(fInitialImageShiftX, fInitialImageShiftY);

    float fInitialImageScale;
    {
      float fScaleX = iMaxWidth * 1F / iBitmapWidth;
      float fScaleY = iMaxHeight * 1F / iBitmapHeight;

      // Ensure the original image entirely display in the screen
      fInitialImageScale = fScaleX < fScaleY ? fScaleX : fScaleY;
    }
    matrix.postScale(fInitialImageScale, fInitialImageScale,
                     iMaxWidth / 2F,
                     iMaxHeight / 2F);

    return matrix;
  }

  // init params for zoomable image
  public void initZoomImageParams(Bitmap bitmap) {
    // set initial matrix
    Matrix matrix = getInitialImageMatrix(bitmap);
    setImageMatrix(matrix);

    // init scale, size, matrix
    float[] fValues = new float[9];
    matrix.getValues(fValues);
    // MSCALE_X of the fit matrix becomes minScale, so zooming out stops at the initial view;
    // screen size is read afterwards, and both must be set before touches because dragging and
    // centering use them.
    setImageParams(fValues[Matrix.MSCALE_X], bitmap.getWidth(), bitmap.getHeight(), matrix);

    // set screen size
    setScreenSize();
  }

  /**
   * Determine the space between the first two fingers
   */
  @SuppressLint("FloatMath")
  private float spacing(MotionEvent event) {
    // Uses pointers 0 and 1, so it is only called while two fingers are down: on a second-finger
    // down and in ZOOM, which ends when any finger lifts.
    float x = event.getX(0) - event.getX(1);
    float y = event.getY(0) - event.getY(1);
    return FloatMath.sqrt(x * x + y * y);
  }

  /**
   * Calculate the mid point of the first two fingers
   */
  private void midPoint(PointF point, MotionEvent event) {
    float x = event.getX(0) + event.getX(1);
    float y = event.getY(0) + event.getY(1);
    point.set(x / 2, y / 2);
  }

  public Controller triggerTouchEvent(MotionEvent event) {
    Controller controller;
    if (bLoading) {
      // while loading, the gallery handles touches
      controller = Controller.Gallery;
    } else {
      // Masking drops the pointer index bits, so a second or later finger going down or up matches
      // ACTION_POINTER_DOWN or ACTION_POINTER_UP.
      switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
          Log.d(TAG, "Image_ACTION_DOWN");
          savedMatrix.set(matrix);
          start.set(event.getX(), event.getY());
          Log.d(TAG, "mode=DRAG");
          mode = DRAG;
          eventResponser = Controller.Unknown;
          break;
        case MotionEvent.ACTION_POINTER_DOWN:
          Log.d(TAG, "Image_ACTION_POINTER_DOWN");
          oldDist = spacing(event);
          Log.d(TAG, "oldDist=" + oldDist);
          // Pinches that start with the fingers 10 pixels apart or closer are ignored, which also
          // keeps the later newDist / oldDist ratio from dividing by a tiny distance.
          if (oldDist > 10f && eventResponser != Controller.Gallery) {
            savedMatrix.set(matrix);
            midPoint(mid, event);
            mode = ZOOM;
            eventResponser = Controller.Image;
            Log.d(TAG, "mode=ZOOM");
          }
          break;
        // Falls through, so any finger lifting ends the gesture.
        case MotionEvent.ACTION_UP:
          Log.d(TAG, "Image_ACTION_UP");
        case MotionEvent.ACTION_POINTER_UP:
          Log.d(TAG, "Image_ACTION_POINTER_UP");
          mode = NONE;
          break;
        case MotionEvent.ACTION_MOVE:
          Log.d(TAG, "Image_ACTION_MOVE");
          if (mode == DRAG) {
            // check whether can drag the image
            float[] fValues = new float[9];
            matrix.getValues(fValues);
            // At or below the fit scale there is nothing to pan, so the drag is handed to the
            // gallery.
            if (fValues[Matrix.MSCALE_X] <= minScale) {
              eventResponser = Controller.Gallery;
            } else {
              eventResponser = Controller.Image;
              float fTransX = event.getX() - start.x;
              float fTransY = event.getY() - start.y;
              // The offset is measured from the gesture's start point and clamped against
              // savedMatrix, so the image moves only until an edge meets the screen edge.
              TransResult res = checkForDragImage(fTransX, fTransY, savedMatrix);
              float actualTransX = res.TransX;
              float actualTransY = res.TransY;

              Log.d(TAG, "ACTION_MODE_DRAG");

              // drag the image matrix
              if (actualTransX != 0 || actualTransY != 0) {
                matrix.set(savedMatrix);
                matrix.postTranslate(actualTransX, actualTransY);
                setImageMatrix(matrix);
              }

              // print the new matrix
              fValues = new float[9];
              matrix.getValues(fValues);
              String fValuesStringLogInfo = "";
              for (int i = 0; i < 9; i++) {
                fValuesStringLogInfo = fValuesStringLogInfo + fValues[i] + ",";
              }
              Log.d("matrix", fValuesStringLogInfo);
            }
          } else if (mode == ZOOM) {
            float newDist = spacing(event);
            Log.d(TAG, "newDist=" + newDist);
            if (newDist > 10f) {
              matrix.set(savedMatrix);
              // The factor is relative to the finger spacing at pinch start and is clamped so the
              // resulting scale stays within minScale to maxScale. E.g. with saved scale 1,
              // maxScale 4.5 and spacing going from 100 to 600, 1 × 6 exceeds 4.5, so the scale
              // becomes 4.5.
              float scale = newDist / oldDist;

              // check scale validation
              float[] fValues = new float[9];
              matrix.getValues(fValues);
              if (fValues[Matrix.MSCALE_X] * scale < minScale) {
                scale = minScale / fValues[Matrix.MSCALE_X];
              } else if (fValues[Matrix.MSCALE_X] * scale > maxScale) {
                scale = maxScale / fValues[Matrix.MSCALE_X];
              }

              matrix.postScale(scale, scale, mid.x, mid.y);

              // adjust the matrix to center the picture
              matrix = adjustPictureToSymmetrical(matrix);
            }

            setImageMatrix(matrix);

            //print the new matrix
            float[] fValues = new float[9];
            matrix.getValues(fValues);
            fValues = new float[9];
            matrix.getValues(fValues);
            String fValuesStringLogInfo = "";
            for (int i = 0; i < 9; i++) {
              fValuesStringLogInfo = fValuesStringLogInfo + fValues[i] + ",";
            }
            Log.d("matrix", fValuesStringLogInfo);
          }
          break;
        default:
          break;
      }
      controller = eventResponser;
    }
    return controller;
  }

  // adjust the matrix to center the picture
  private Matrix adjustPictureToSymmetrical(Matrix matrix) {
    // get the current image params
    float[] fValues = new float[9];
    matrix.getValues(fValues);

    PointF startPoint = new PointF(0, 0);
    startPoint.offset(fValues[Matrix.MTRANS_X], fValues[Matrix.MTRANS_Y]);

    // Bounds come from the translation and the bitmap size times the scale, ignoring any rotation
    // or skew. An image narrower than the screen is shifted by half the difference of its margins:
    // e.g. with screen 480, left 40 and right 400, it moves by 20, leaving margins of 60 on each
    // side.
    float fCurWidth = width * fValues[Matrix.MSCALE_X];
    float fCurHeight = height * fValues[Matrix.MSCALE_Y];

    float left = startPoint.x;
    float top = startPoint.y;
    float right = left + fCurWidth;
    float bottom = top + fCurHeight;

    // adjust x position
    if (fCurWidth < screenWidth) {
      // move to center
      matrix.postTranslate((screenWidth - (left + right)) / 2, 0);
    } else {
      // Wider than the screen: an edge pulled inside the screen is moved back to the screen edge
      // so no gap shows. The y axis below follows the same rules.
      if (left > 0) {
        // move to left
        matrix.postTranslate(-left, 0);
      }
      if (right < screenWidth) {
        // move to right
        matrix.postTranslate(screenWidth - right, 0);
      }
    }

    // adjust y position
    if (fCurHeight < screenHeight) {
      // move to center
      matrix.postTranslate(0, (screenHeight - (top + bottom)) / 2);
    } else {
      if (top > 0) {
        // move to top
        matrix.postTranslate(0, -top);
      }
      if (bottom < screenHeight) {
        // move to bottom
        matrix.postTranslate(0, screenHeight - bottom);
      }
    }

    return matrix;
  }

  // whether can drag the image from current side
  private TransResult checkForDragImage(float fTransX, float fTransY, Matrix matrix) {
    // get the current image params
    float[] fValues = new float[9];
    // Returns the part of the requested drag that keeps the image covering the screen on each
    // axis; an axis where the image does not overflow in the drag direction gets 0.
    matrix.getValues(fValues);

    PointF startPoint = new PointF(0, 0);
    startPoint.offset(fValues[Matrix.MTRANS_X], fValues[Matrix.MTRANS_Y]);

    float fCurWidth = width * fValues[Matrix.MSCALE_X];
    float fCurHeight = height * fValues[Matrix.MSCALE_Y];

    float left = startPoint.x;
    float top = startPoint.y;
    float right = left + fCurWidth;
    float bottom = top + fCurHeight;

    // X axe
    float actualTransX = 0;
    // E.g. with left -50 and a drag of +80, -50 + 80 passes 0, so only 50 is applied and the left
    // edge stops at the screen edge.
    if (fTransX > 0) {
      if (left < 0) {
        if (left + fTransX <= 0) {
          actualTransX = fTransX;
        } else {
          actualTransX = -left;
        }
      } else if (left == 0) {
        actualTransX = 0;
      }
    } else if (fTransX < 0) {
      if (right > screenWidth) {
        float transRight = right + fTransX;
        if (transRight >= screenWidth) {
          actualTransX = fTransX;
        } else {
          actualTransX = screenWidth - right;
        }
      } else if (right == screenWidth) {
        actualTransX = 0;
      }
    }

    // Y axe
    float actualTransY = 0;
    if (fTransY > 0) {
      if (top < 0) {
        if (top + fTransY <= 0) {
          actualTransY = fTransY;
        } else {
          actualTransY = -top;
        }
      }
    } else if (fTransY < 0) {
      if (bottom > screenHeight) {
        float transBottom = bottom + fTransY;
        if (transBottom >= screenHeight) {
          actualTransY = fTransY;
        } else {
          actualTransY = screenHeight - bottom;
        }
      }
    }

    TransResult res = new TransResult(actualTransX, actualTransY);
    return res;
  }

  /**
   * Pair of clamped x and y offsets returned by checkForDragImage.
   */
  private static class TransResult {
    public TransResult(float fTransX, float fTransY) {
      TransX = fTransX;
      TransY = fTransY;
    }

    public float TransX;
    public float TransY;
  }
}
