/*
 * A scene that clears to opaque red, uses an orthographic camera and holds one ESTransitionObject
 * built from the transition shaders. After each draw it deactivates itself once that object's
 * current alpha has reached zero or below.
 */
package com.rallerex.android.graphics;

import com.rallerex.android.R;

class ESMorphScene extends ESSceneRoot {
    public ESMorphScene(ESOpenGL2Renderer renderer) {
        super(renderer);

        setClearsOnDraw(true);

        setClearColor(1.f, 0.f, 0.f, 1.f);

        getCamera().setProjectionType(ESCamera.ProjectionType.Orthographic);

        ESRenderObject.Desc desc = new ESRenderObject.Desc(renderer,
                R.raw.transition_vs, R.raw.transition_fs, R.raw.test, null, null);
        mRootObject = new ESTransitionObject(desc);
    }

    public ESTransitionObject getTransitionObject() {
        return (ESTransitionObject) mRootObject;
    }

    @Override
    public void draw() {
        super.draw();

        if (isActive() && ((ESTransitionObject) mRootObject).getCurrentAlphaValue() <= 0.f) {
            setActive(false);
        }
    }
}
