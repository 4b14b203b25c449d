package com.rallerex.android.graphics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A node of the scene graph: a local transform, an active flag and child objects. create and
 * draw walk the tree on the GL thread; an inactive object draws neither itself nor its children.
 */
public class ESSceneObject {
    private List<ESSceneObject> mChildren = new ArrayList<ESSceneObject>();
    private ESTransform mTransform = new ESTransform();
    private boolean mActive = true;
    private boolean mCreated = false;

    /**
     * Work run once per child by iterateOverChildren; getSceneObject names the child at hand.
     */
    public abstract static class Runnable implements java.lang.Runnable {
        private ESSceneObject mSceneObject;

        public ESSceneObject getSceneObject() {
            return mSceneObject;
        }

        void setSceneObject(ESSceneObject sceneObject) {
            mSceneObject = sceneObject;
        }
    }

    /**
     * A child added to an object that is already created is created at once, so it needs the GL
     * thread then.
     */
    public void addChild(ESSceneObject child) {
        mChildren.add(child);
        if (mCreated) {
            child.create();
        }
    }

    public void removeChildren(Collection<ESSceneObject> children) {
        mChildren.removeAll(children);
    }

    /**
     * Runs the runnable for each direct child, over a copy of the list, so the runnable may
     * collect children for removal.
     */
    public void iterateOverChildren(Runnable runnable) {
        for (ESSceneObject child : new ArrayList<ESSceneObject>(mChildren)) {
            runnable.setSceneObject(child);
            runnable.run();
        }
    }

    public void setActive(boolean active) {
        mActive = active;
    }

    public boolean isActive() {
        return mActive;
    }

    public void setTransform(ESTransform transform) {
        mTransform = transform;
    }

    public ESTransform getTransform() {
        return mTransform;
    }

    /**
     * Loads the object's GL resources; runs once per GL context, before the first draw.
     */
    protected void onCreate() {
    }

    protected void onDraw() {
    }

    void create() {
        if (!mCreated) {
            mCreated = true;
            onCreate();
        }
        for (ESSceneObject child : new ArrayList<ESSceneObject>(mChildren)) {
            child.create();
        }
    }

    /**
     * After the GL context is lost: the tree is kept, and the next create loads everything again.
     */
    void invalidate() {
        mCreated = false;
        for (ESSceneObject child : mChildren) {
            child.invalidate();
        }
    }

    void draw(ESWorldMatrix worldMatrix) {
        if (!mActive || !mCreated) {
            return;
        }
        worldMatrix.push(mTransform.getMatrix());
        drawSelf();
        for (ESSceneObject child : mChildren) {
            child.draw(worldMatrix);
        }
        worldMatrix.pop();
    }

    void drawSelf() {
        onDraw();
    }
}
