/*
 * Builds the two text lines of a reward notice from a kind code and a value. Kinds 0 and 9998 show
 * the value itself, and kinds 1 to 600 are item ids looked up in ItemTable. Kind -1 names the item
 * given by value instead, and 9999 shows value followed by the current level. Any other kind
 * leaves the first line null and the second a single space.
 */
package unnamed;

final class RewardMessage {
    int kind;
    int value;
    String[] messageLines = new String[2];

    public RewardMessage(final int kind, final int value) {
        this.value = value;
        this.kind = kind;
        this.messageLines[1] = " ";
        if (kind == 0) {
            this.messageLines[0] = "\u83b7\u5f97\u91d1\u94b1";
            this.messageLines[1] = String.valueOf(value);
        }
        else if (kind > 0 && kind < 601) {
            this.messageLines[0] = "\u83b7\u5f97\u7269\u54c1";
            this.messageLines[1] = new StringBuffer(String.valueOf(new ItemTable().getItemName(kind))).append("1\u4e2a").toString();
        }
        else if (kind == -1) {
            this.messageLines[0] = "\u80cc\u5305\u5df2\u6ee1";
            this.messageLines[1] = new StringBuffer("\u4e22\u5f03").append(new ItemTable().getItemName(value)).append("1\u4e2a").toString();
        }
        else if (kind == 9998) {
            this.messageLines[0] = "\u83b7\u5f97\u7ecf\u9a8c";
            this.messageLines[1] = String.valueOf(value);
        }
        else if (kind == 9999) {
            this.messageLines[0] = "\u4eba\u7269\u5347\u7ea7";
            this.messageLines[1] = new StringBuffer(String.valueOf(value)).append("->").append(PlayerData.getLevel()).toString();
        }
    }
}
