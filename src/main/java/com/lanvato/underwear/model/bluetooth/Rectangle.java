/*
 * Holds four MyPoint corners with plain getters and setters; nothing here checks that the points
 * actually form a rectangle or are non-null.
 */
package com.lanvato.underwear.model.bluetooth;

public class Rectangle {
    private MyPoint leftUp;
    private MyPoint leftDown;
    private MyPoint rightUp;
    private MyPoint rightDown;

    /**
     * Argument order is left-up, left-down, right-up, right-down, not clockwise, so swapping two
     * of the points at a call site still compiles and silently stores the wrong corners.
     */
    public Rectangle(MyPoint leftUp, MyPoint leftDown, MyPoint rUp, MyPoint rDown){
        this.leftUp = leftUp;
        this.leftDown = leftDown;
        this.rightUp = rUp;
        this.rightDown = rDown;
    }

    public MyPoint getLeftUp() {
        return leftUp;
    }

    public void setLeftUp(MyPoint leftUp) {
        this.leftUp = leftUp;
    }

    public MyPoint getLeftDown() {
        return leftDown;
    }

    public void setLeftDown(MyPoint leftDown) {
        this.leftDown = leftDown;
    }

    public MyPoint getRightUp() {
        return rightUp;
    }

    public void setRightUp(MyPoint rightUp) {
        this.rightUp = rightUp;
    }

    public MyPoint getRightDown() {
        return rightDown;
    }

    public void setRightDown(MyPoint rightDown) {
        this.rightDown = rightDown;
    }
}
