/*
 * Keeps a camera position, look-at target and up vector, along with projection settings, and
 * builds the view, projection and combined matrices lazily. Setters only raise dirty flags. Each
 * getter rebuilds its matrix when its flag is set and then flags the combined matrix, so
 * getViewProjectionMatrix is the one call that brings everything up to date. Yaw and pitch changes
 * rotate the forward direction (target minus position) and move the target one unit from the
 * position. setViewport also issues a GL call, so it needs a current GL context.
 */
package com.rallerex.android.graphics;

import android.opengl.GLES20;
import android.opengl.Matrix;

public class ESCamera {

    private float[] mProjectionMatrix = new float[16];
    private float[] mViewProjectionMatrix = new float[16];
    private float[] mViewMatrix = new float[16];    
    /**
     * Holds x, y, width and height; only width and height reach GL and the aspect ratio.
     */
    private int[] mViewport = new int[4];
    
    private float[] mPosition = new float[3];
    private float[] mTargetLoc = new float[3];
    private float[] mUpVector = new float[3];
    
    private float mFieldOfView = 45.0f;  // In degrees
    private float mAspectRatio = 1.0f;   // Width / Height
    
    private float mNearPlaneDistance = 1.0f;
    private float mFarPlaneDistance = 100.0f;
    
    // View state
    protected boolean mViewHasChanged = false;
    /**
     * All flags start false, so the view matrix keeps the identity from the constructor until a
     * yaw or pitch change marks it dirty.
     */
    protected boolean mProjectionHasChanged = false;

    /**
     * Raised when the view or projection getter rebuilds its matrix, so the combined matrix is
     * still recomputed after those two flags have been cleared.
     */
    private boolean mViewProjectionHasChanged = false;

    protected ProjectionType mProjectionType = ProjectionType.Perspective;   
    
    public enum ProjectionType {
        Perspective,
        Orthographic
    } 
    
    /**
     * Places the camera at the origin, looking down -Z with +Y up. This matches the identity view
     * matrix set here.
     */
    public ESCamera() {
      //Set an initial view vector
        Matrix.setIdentityM(mViewMatrix, 0);
        mPosition[0] = 0;
        mPosition[1] = 0;
        mPosition[2] = 0;
        
        mTargetLoc[0] = 0;
        mTargetLoc[1] = 0;
        mTargetLoc[2] = -1;
        
        mUpVector[0] = 0;
        mUpVector[1] = 1;
        mUpVector[2] = 0;

    }
    
    /**
     * Returns the view matrix
     * @return The 4x4 view matrix
     */
    public float[] getViewMatrix() {
       
        if(mViewHasChanged) {
            Matrix.setLookAtM(mViewMatrix, 0, 
                    mPosition[0], mPosition[1], mPosition[2], 
                    mTargetLoc[0], mTargetLoc[1], mTargetLoc[2], 
                    mUpVector[0], mUpVector[1], mUpVector[2]);
            
            mViewHasChanged = false;
            mViewProjectionHasChanged = true;
        }
        return mViewMatrix;
    }
    
    /**
     * Sets the Projection Type: 
     *  Perspective or Orthographic
     * @param pt The Projection Type
     */
    public void setProjectionType(ProjectionType pt) {
        mProjectionType = pt;
        mProjectionHasChanged = true;
    }
    
    public float[] getProjectionMatrix() {
                
        if(mProjectionHasChanged) {
            if(ProjectionType.Perspective == mProjectionType)
                perspectiveM(mProjectionMatrix, 0, mFieldOfView, mAspectRatio, mNearPlaneDistance, mFarPlaneDistance );
            else
                Matrix.orthoM(mProjectionMatrix, 0, -mAspectRatio, mAspectRatio, -1, 1, mNearPlaneDistance, mFarPlaneDistance);
            mProjectionHasChanged = false;
            mViewProjectionHasChanged = true;
        }
        return mProjectionMatrix;
    }

    public float[] getViewProjectionMatrix() {
        // Includes the combined flag because an earlier direct call to getViewMatrix or
        // getProjectionMatrix may already have cleared their own flags.
        boolean dirty = mProjectionHasChanged || mViewHasChanged || mViewProjectionHasChanged;
        if(dirty) {
            // View and/or projection changed, recalculate view-projection
            float[] projection = getProjectionMatrix();
            float[] view = getViewMatrix();
            // Multiplies projection × view, so a vertex is moved into view space first and then
            // projected.
            Matrix.multiplyMM(mViewProjectionMatrix, 0, projection, 0, view, 0);
            mViewProjectionHasChanged = false;
        }
        return mViewProjectionMatrix;
    }
    
    private void perspectiveM(float[] m, int offset, float fovy, float aspect, float zNear, float zFar) {
      // f is the cotangent of half the field of view. For 45° it is 1/tan(22.5°) ≈ 2.414.
      float f = 1.0f / (float) Math.tan(fovy * (Math.PI / 180) / 2);
      // nf is negative when near < far. Trace with near 1 and far 100: eye depth -1 gives clip z
      // 0, and eye depth -100 gives clip z equal to w, so depth runs from 0 at near to 1 at far.
      float nf = zNear - zFar;
      
      m[0] = f / aspect;          m[4] = 0;   m[8] = 0;   m[12] = 0;
      m[1] = 0;                   m[5] = f;   m[9] = 0;   m[13] = 0;
      m[2] = 0;                   m[6] = 0;   m[10] = zFar / nf;    m[14] = zNear * zFar / nf;
      m[3] = 0;                   m[7] = 0;   m[11] = -1; m[15] = 0;
    }
  
  public void setFieldOfView(float fov) {
      // Marks the projection dirty only when the value actually changes.
      if(fov != mFieldOfView) {
          mFieldOfView = fov;
          mProjectionHasChanged = true;
      }
  }
 
  public int[] getViewport() {
      return mViewport;
  }
  
  public void setViewport(int[] vp) {
      mViewport[0] = vp[0];
      mViewport[1] = vp[1];
      mViewport[2] = vp[2];
      mViewport[3] = vp[3];
      
      // Width divided by height; for example, 1080×1920 gives 0.5625.
      float aspect = (float)mViewport[2] / (float)mViewport[3];
      setAspectRatio(aspect);
      
      // The GL viewport is placed at origin 0,0 with the stored width and height.
      GLES20.glViewport(0, 0, mViewport[2], mViewport[3]);
      mProjectionHasChanged = true;
      
  }
  
  public void setAspectRatio(float aspect) {
      mAspectRatio = aspect;
      mProjectionHasChanged = true;
  }
  
  public float getAspectRatio() {
      return mAspectRatio;
  }
  
  public void setNearPlaneDistance(float distance) {
      mNearPlaneDistance = distance;
      mProjectionHasChanged = true;
  }
 
  /**
   * Rotates the forward vector by -deg about the up vector. With up +Y and forward -Z, deg 90
   * turns the forward vector to +X.
   */
  public void adjustYaw(float deg) {
      float[] newVector = new float[4];
      newVector[0] = mTargetLoc[0] - mPosition[0];
      newVector[1] = mTargetLoc[1] - mPosition[1];
      newVector[2] = mTargetLoc[2] - mPosition[2];
      newVector[3] = 1.f;
      
      float[] rotationMatrix = new float[16];
      Matrix.setIdentityM(rotationMatrix, 0);
      
      Matrix.rotateM(rotationMatrix, 0, -deg, mUpVector[0], mUpVector[1], mUpVector[2]);
      // The vector is cloned because Android's multiplyMV does not allow the result to overlap its
      // input vector.
      Matrix.multiplyMV(newVector, 0, rotationMatrix, 0, newVector.clone(), 0);
      
      
      // Normalizing keeps the target exactly one unit from the position.
      ESMath.normalizeVector3(newVector);
      
      mTargetLoc[0] = mPosition[0] + newVector[0];
      mTargetLoc[1] = mPosition[1] + newVector[1];
      mTargetLoc[2] = mPosition[2] + newVector[2];
      
      mViewHasChanged = true;

  }
  
  /**
   * Resets the horizontal part of the forward vector to -Z while keeping its vertical offset, then
   * applies deg, so the yaw is absolute rather than added to the current one.
   */
  public void setYaw(float deg) {
      mTargetLoc[0] = mPosition[0];
      mTargetLoc[2] = mPosition[2] - 1;
      adjustYaw(deg);
  }
  
  public void adjustPitch(float pitch) {
      
      float[] newVector = new float[4];
      newVector[0] = mTargetLoc[0] - mPosition[0];
      newVector[1] = mTargetLoc[1] - mPosition[1];
      newVector[2] = mTargetLoc[2] - mPosition[2];
      newVector[3] = 1.f;
      
      // The rotation below keeps this unit length, so the target still ends one unit away.
      ESMath.normalizeVector3(newVector);

      float[] leftVector = getLeftVector(newVector);
      ESMath.normalizeVector3(leftVector);
      
      float[] rotationMatrix = new float[16];
      Matrix.setIdentityM(rotationMatrix, 0);

      // The rotation is about the left vector. With up +Y and forward -Z the left vector is -X,
      // and a positive pitch tilts the forward vector toward +Y.
      Matrix.rotateM(rotationMatrix, 0, -pitch, leftVector[0], leftVector[1], leftVector[2]);
      Matrix.multiplyMV(newVector, 0, rotationMatrix, 0, newVector.clone(), 0);

      mTargetLoc[0] = mPosition[0] + newVector[0];
      mTargetLoc[1] = mPosition[1] + newVector[1];
      mTargetLoc[2] = mPosition[2] + newVector[2];
      
      mViewHasChanged = true;
  }
  
  /**
   * Flattens the forward vector to the camera's height before rotating, so the pitch is absolute.
   * adjustPitch normalizes the flattened vector.
   */
  public void setPitch(float pitch) {
      mTargetLoc[1] = mPosition[1];
      adjustPitch(pitch);
  }

  /**
   * Takes the cross product up × forward, which is not normalized here. Example: up (0,1,0) and
   * forward (0,0,-1) give (-1,0,0). A forward vector parallel to up gives a zero vector.
   */
  public float[] getLeftVector(float[] forwardVector) {
      float[] leftVector = new float[3];

      //Cross the up and forward vector get the left vector
      ESMath.cross(leftVector, mUpVector, forwardVector);
      
      return leftVector;
  }
  
}
