package com.gl.scene;

import javax.microedition.khronos.opengles.GL10;

/**
 * Node holding an ordered child array. Children render in index order inside this node's
 * transform.
 */
public class GroupNode extends Model3D implements Cloneable {

    /** Children array */
    private Model3D[] children = new Model3D[10];

    /** Children count */
    private int childCount = 0;

    /**
     * Doubles the child array when it is full.
     */
    private void ensureCapacity() {

        if (childCount == children.length) {

            // Doubles the length, e.g. 10 to 20.
            Model3D[] newList = new Model3D[childCount * 2];

            for (int i = 0; i < childCount; i++) {
                newList[i] = children[i];
            }

            children = newList;
        }
    }

    /**
     * Appends a child, passing on this node's quality and pass flag.
     */
    public final void addChild(Model3D o) {

        // A new child takes this node's quality and pass flag. Later changes reach it through
        // setQuality and setPass.
        if (o != null) {
            o.parent = this;
            o.setQuality(getQuality());
            o.setPass(isPass());
        }

        ensureCapacity();
        children[childCount++] = o;
    }

    /**
     * Applies the quality to this node and all children.
     */
    @Override
    public final void setQuality(Quality quality) {

        super.setQuality(quality);

        for (int i = 0; i < childCount; i++) {
            if (children[i] != null) children[i].setQuality(quality);
        }
    }

    @Override
    public void render(GL10 gl, boolean checkQuality, boolean gl11, boolean renderToTexture, boolean alwaysLoadMatrix, MatrixGrabber matrixGrabber) {

        // Invisible groups skip their whole subtree. Push and pop keep this node's transform from
        // reaching siblings.
        if (visible) {
            gl.glPushMatrix();
            {
                /** Modify by model view */
                gl.glTranslatef(translationX, translationY, translationZ);
                gl.glRotatef(rotationX, 1, 0, 0);
                gl.glRotatef(rotationY, 0, 1, 0);
                gl.glRotatef(rotationZ, 0, 0, 1);

                if (alwaysLoadMatrix) {
                    loadMatrix(gl, gl11, matrixGrabber);
                }

                for (int i = 0; i < childCount; i++) {
                    if (children[i] != null) children[i].render(gl, checkQuality, gl11, renderToTexture, alwaysLoadMatrix, matrixGrabber);
                }
            }
            gl.glPopMatrix();
        }
    }

    /**
     * Inserts a child at the given index; returns false if the index is out of range.
     */
    public final boolean insertChild(Model3D o, int index) {

        if (index < 0 || index > childCount) {
            return false;
        }

        if (o != null) {
            o.parent = this;
            o.setQuality(getQuality());
            o.setPass(isPass());
        }

        ensureCapacity();

        // Shifts from the end so nothing is overwritten. index == childCount appends.
        for (int i = childCount - 1; i >= index; i--) {
            children[i + 1] = children[i];
        }

        children[index] = o;
        childCount++;
        return true;
    }

    /**
     * Removes the first child identical to the given object.
     */
    public final boolean removeChild(Object o) {

        for (int i = 0; i < childCount; i++) {
            if (children[i] == o) {

                this.removeChildAt(i);
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the index of the given child, or -1 if it is not a child.
     */
    public final int indexOfChild(Model3D o) {

        for (int i = 0; i < childCount; i++) {
            if (children[i] == o) {
                return i;
            }
        }

        return -1;
    }

    public final Model3D getChild(int index) {

        return children[index];
    }

    /**
     * Removes and returns the child at the given index, or null if the index is out of range.
     */
    public final Model3D removeChildAt(int index) {

        if (index < 0 || index >= childCount) {
            return null;
        }

        Model3D o = children[index];

        if (o != null) {
            o.parent = null;
        }

        for (int i = index; i < childCount - 1; i++) {
            children[i] = children[i + 1];
        }

        // Clears the vacated last slot so the array holds no stale reference.
        children[childCount - 1] = null;
        childCount--;

        return o;
    }

    /**
     * Copies this node together with clones of its children.
     */
    @Override
    public Object clone() {

        GroupNode go = (GroupNode) super.clone();

        go.children = new Model3D[children.length];

        for (int i = 0; i < childCount; i++) {
            Model3D o = children[i];

            if (o != null) {
                Model3D co = (Model3D) o.clone();
                // Clones point at the new group, not the original.
                co.setParent(go);

                go.children[i] = co;
            } else {
                go.children[i] = null;
            }
        }

        return (go);
    }

    @Override
    public final void setPass(boolean flag) {

        super.setPass(flag);

        for (int i = 0; i < childCount; i++) {
            if (children[i] != null) children[i].setPass(flag);
        }
    }

    /**
     * Detaches and removes all children.
     */
    public void removeAllChildren() {

    /* Deallocate children */
        for (int i = 0; i < childCount; i++) {
            // Children are detached; the array keeps its capacity.
            if (children[i] != null) children[i].parent = null;
            children[i] = null;
        }

        childCount = 0;
    }

    public final int getChildCount() {
        return childCount;
    }
}
