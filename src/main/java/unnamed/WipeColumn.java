package unnamed;

final class CursorState {
  int startIndex;
  int position;
  int length;
  int step = 1;
  boolean reversed;
  boolean looping;
}
