package cn.m4399.operate.support.app;

public abstract class DialogFactory {

    /**
     * The layout and the width (a dimen resource) an AppDialog applies.
     */
    public static class Builder {
        int layout, width;

        public Builder setLayout(int layout) {
            this.layout = layout;
            return this;
        }

        public Builder setWidth(int dimenRes) {
            this.width = dimenRes;
            return this;
        }
    }
}
