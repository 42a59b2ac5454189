package android.support.v7.recyclerview;

public final class R {

	public static final class styleable {

		public static final int[] RecyclerView = { android.R.attr.orientation,
				2130772428, 2130772429, 2130772430,
				2130772431 };
		public static final int RecyclerView_android_orientation = 0;
		public static final int RecyclerView_layoutManager = 1;
		public static final int RecyclerView_reverseLayout = 3;
		public static final int RecyclerView_spanCount = 2;
		public static final int RecyclerView_stackFromEnd = 4;
	}
	
}
