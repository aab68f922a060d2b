/*
 * A callback that receives a channel type and a package name, with a nested enum naming the four
 * channel kinds.
 */
package unnamed;

public interface ActionHandler {
    enum ChannelType {
        APK, Jump, ContentProvider, StickyBroadcast;

        /**
         * Holds all four constants in declaration order, the same order that values() returns.
         */
        public static final ChannelType[] ALL_CHANNELS = new ChannelType[]{
                APK,
                Jump,
                ContentProvider,
                StickyBroadcast
        };
    }

    void handle(ActionHandler.ChannelType type, String pkg);
}
