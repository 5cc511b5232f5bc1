package ru.cynovan.widget;

public final class R {

    public static final class attr {
        public static final int angleOffset = 2130772026;
        public static final int angleRange = 2130772027;
        public static final int dividerWidth = 2130772029;
        public static final int innerCircle = 2130772025;
        public static final int innerRadius = 2130772023;
        public static final int layoutMode = 2130772028;
        public static final int sliceDivider = 2130772024;
    }

    public static final class id {
        public static final int normal = 2131492875;
        public static final int pie = 2131492885;
    }

    public static final class styleable {
        public static final int CircleLayout_angleOffset = 3;
        public static final int CircleLayout_angleRange = 4;
        public static final int CircleLayout_dividerWidth = 6;
        public static final int CircleLayout_innerCircle = 2;
        public static final int CircleLayout_innerRadius = 0;
        public static final int CircleLayout_layoutMode = 5;
        public static final int CircleLayout_sliceDivider = 1;
        public static final int[] CircleLayout = {R.attr.innerRadius, R.attr.sliceDivider, R.attr.innerCircle, R.attr.angleOffset, R.attr.angleRange, R.attr.layoutMode, R.attr.dividerWidth};
    }
}
