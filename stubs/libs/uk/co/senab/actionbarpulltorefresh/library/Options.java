// Stand-in for ActionBar-PullToRefresh: options for a pull-to-refresh layout (header layout only).
package uk.co.senab.actionbarpulltorefresh.library;

public class Options {

    private final int headerLayout;

    private Options(int headerLayout) {
        this.headerLayout = headerLayout;
    }

    public static Builder create() {
        return new Builder();
    }

    /** The header layout resource id, or 0 when none was given. */
    public int getHeaderLayout() {
        return headerLayout;
    }

    public static class Builder {

        private int headerLayout;

        public Builder headerLayout(int layoutId) {
            this.headerLayout = layoutId;
            return this;
        }

        public Options build() {
            return new Options(headerLayout);
        }
    }
}
