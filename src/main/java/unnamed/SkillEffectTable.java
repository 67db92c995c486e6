/*
 * Fixed data for a five-frame player skill effect: the frame image paths, plus point rows and
 * offset rows that each begin with their frame index, 0 to 4.
 */
package unnamed;

public final class SkillEffectTable {
   String[] skillFrames = new String[]{"/res/battle/player/skilleffect/skill1/1.png", "/res/battle/player/skilleffect/skill1/2.png", "/res/battle/player/skilleffect/skill1/3.png",
           "/res/battle/player/skilleffect/skill1/4.png", "/res/battle/player/skilleffect/skill1/5.png"};
   short[][] skillPoints = new short[][]{{0,0,0,16,11}, {1,0,0,22,22}, {2,0,0,26,26}, {3,0,0,32,31}, {4,0,0,20,14}};
   short[][][][] skillOffsets = new short[][][][]{{{{0,8,-6}, {1,11,-11}, {2,13,-13}, {3,16,-16}, {4,10,-7}}}};

}
