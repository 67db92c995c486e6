package unnamed;

final class Flag {
        byte type;
        boolean enabled;
}
