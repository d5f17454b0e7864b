package com.velnozo.multiple_image;

public final class R {

    private R() {
    }

    public static final class attr {
        public static final int addDrawable = 2130968612;
        public static final int deleteDrawable = 2130968842;
        public static final int editable = 2130968885;
        public static final int imageLayoutMode = 2130969003;
        public static final int max = 2130969157;
        public static final int space = 2130969319;
        public static final int span = 2130969320;

        private attr() {
        }
    }

    public static final class drawable {
        public static final int ic_multiple_image_view_add = 2131230861;
        public static final int ic_multiple_image_view_delete = 2131230862;

        private drawable() {
        }
    }

    public static final class id {
        public static final int DYNAMIC = 2131296260;
        public static final int STATIC = 2131296282;

        private id() {
        }
    }

    public static final class styleable {
        public static final int[] MultiPictureView = {2130968612, 2130968842, 2130968885, 2130969003, 2130969157, 2130969319, 2130969320};
        public static final int MultiPictureView_addDrawable = 0;
        public static final int MultiPictureView_deleteDrawable = 1;
        public static final int MultiPictureView_editable = 2;
        public static final int MultiPictureView_imageLayoutMode = 3;
        public static final int MultiPictureView_max = 4;
        public static final int MultiPictureView_space = 5;
        public static final int MultiPictureView_span = 6;

        private styleable() {
        }
    }
}
