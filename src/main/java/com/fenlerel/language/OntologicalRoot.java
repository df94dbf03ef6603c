/*
 * Defines a fixed table of 256 int codes, 0x00 through 0xFF, one for each value of an unsigned
 * byte, split into sixteen named groups of sixteen consecutive codes. The high four bits of a code
 * pick its group and the low four bits pick its member: FEAR at 0x61 is member 1 of group 6, the
 * emotional block. The class holds no state and no behaviour; every member is a public static
 * final int. Because these are compile-time constants, their values are copied into the classes
 * that read them, so renumbering a code means rebuilding those classes too.
 */
package com.fenlerel.language;

/**
 * ONTOLOGICAL ROOT — The 256 irreducible semantic primitives of the Fenlerel language.
 *
 * <p>These codes are the "atoms of meaning" — like DNA base pairs but for concepts.
 * Every action, object, emotion, and relation can be decomposed into combinations
 * of these primitives (ENTITY, LOCATION, TIME, etc.).</p>
 *
 * <p>256 slots fit exactly ONE byte.</p>
 */
public final class OntologicalRoot {
	/**
	 * The constructor is private and the class is final, so the holder can be neither instantiated
	 * nor extended, and codes are reached only through the static fields.
	 */
	private OntologicalRoot() {}

	// ==================== ENTITIES (0x00-0x0F) ====================
	public static final int ENTITY      = 0x00;
	/**
	 * Each code is its group base plus its position in the group, so OBJECT is 0x00 + 1. Every
	 * value from 0x00 to 0xFF is assigned exactly once in this class. A new primitive therefore
	 * has to take over one of the two reserved slots at the end or share a code that is already in
	 * use.
	 */
	public static final int OBJECT      = 0x01;
	public static final int THING       = 0x02;
	public static final int ITEM        = 0x03;
	public static final int ARTIFACT    = 0x04;
	public static final int BEING       = 0x05;
	public static final int CREATURE    = 0x06;
	public static final int LIVING      = 0x07;
	public static final int DEAD        = 0x08;
	public static final int INANIMATE   = 0x09;
	public static final int CONTAINER   = 0x0A;
	public static final int PART        = 0x0B;
	public static final int WHOLE       = 0x0C;
	public static final int GROUP       = 0x0D;
	public static final int SET         = 0x0E;
	public static final int COLLECTION  = 0x0F;

	// ==================== RELATIONS (0x10-0x1F) ====================
	public static final int AGENT       = 0x10;
	public static final int SELF        = 0x11;
	public static final int OTHER       = 0x12;
	public static final int ALLY        = 0x13;
	public static final int ENEMY       = 0x14;
	public static final int NEUTRAL     = 0x15;
	public static final int FRIEND      = 0x16;
	public static final int RIVAL       = 0x17;
	public static final int LEADER      = 0x18;
	public static final int FOLLOWER    = 0x19;
	public static final int STRANGER    = 0x1A;
	public static final int FAMILIAR    = 0x1B;
	public static final int MASTER      = 0x1C;
	public static final int SERVANT     = 0x1D;
	public static final int TRADER      = 0x1E;
	public static final int WANDERER    = 0x1F;

	// ==================== SPATIAL (0x20-0x2F) ====================
	public static final int LOCATION    = 0x20;
	public static final int PLACE       = 0x21;
	public static final int POSITION    = 0x22;
	public static final int DIRECTION   = 0x23;
	public static final int PATH        = 0x24;
	public static final int DISTANCE    = 0x25;
	public static final int PROXIMITY   = 0x26;
	public static final int INSIDE      = 0x27;
	public static final int OUTSIDE     = 0x28;
	public static final int ABOVE       = 0x29;
	public static final int BELOW       = 0x2A;
	public static final int NEAR        = 0x2B;
	public static final int FAR         = 0x2C;
	public static final int CENTER      = 0x2D;
	public static final int EDGE        = 0x2E;
	public static final int CORNER      = 0x2F;

	// ==================== TEMPORAL (0x30-0x3F) ====================
	public static final int TIME        = 0x30;
	public static final int MOMENT      = 0x31;
	public static final int NOW         = 0x32;
	public static final int BEFORE      = 0x33;
	public static final int AFTER       = 0x34;
	public static final int DURING      = 0x35;
	public static final int SOON        = 0x36;
	public static final int LATER       = 0x37;
	public static final int FOREVER     = 0x38;
	public static final int NEVER       = 0x39;
	public static final int EVENT       = 0x3A;
	public static final int ACTION      = 0x3B;
	public static final int CHANGE      = 0x3C;
	public static final int BEGIN       = 0x3D;
	public static final int END         = 0x3E;
	public static final int REPEAT      = 0x3F;

	// ==================== MENTAL (0x40-0x4F) ====================
	public static final int INTENTION   = 0x40;
	public static final int PLAN        = 0x41;
	public static final int GOAL        = 0x42;
	public static final int DESIRE      = 0x43;
	public static final int WANT        = 0x44;
	public static final int NEED        = 0x45;
	public static final int TRY         = 0x46;
	public static final int ATTEMPT     = 0x47;
	public static final int FAIL        = 0x48;
	public static final int SUCCEED     = 0x49;
	public static final int STOP        = 0x4A;
	public static final int CONTINUE    = 0x4B;
	public static final int CREATE      = 0x4C;
	public static final int DESTROY     = 0x4D;
	public static final int MODIFY      = 0x4E;
	public static final int USE         = 0x4F;

	// ==================== SENSORY (0x50-0x5F) ====================
	public static final int PERCEPTION  = 0x50;
	public static final int SIGHT       = 0x51;
	public static final int SOUND       = 0x52;
	public static final int TOUCH       = 0x53;
	public static final int SMELL       = 0x54;
	public static final int TASTE       = 0x55;
	public static final int AURA        = 0x56;
	public static final int LIGHT       = 0x57;
	public static final int DARK        = 0x58;
	public static final int COLOR       = 0x59;
	public static final int TEXTURE     = 0x5A;
	public static final int SHAPE       = 0x5B;
	public static final int SIZE        = 0x5C;
	public static final int QUALITY     = 0x5D;
	public static final int INTENSITY   = 0x5E;
	public static final int CLARITY     = 0x5F;

	// ==================== EMOTIONAL (0x60-0x6F) ====================
	public static final int EMOTION     = 0x60;
	public static final int FEAR        = 0x61;
	public static final int ANGER       = 0x62;
	public static final int JOY         = 0x63;
	public static final int SADNESS     = 0x64;
	public static final int SURPRISE    = 0x65;
	public static final int DISGUST     = 0x66;
	public static final int TRUST       = 0x67;
	public static final int ANTICIPATION = 0x68;
	public static final int HOPE        = 0x69;
	public static final int DESPAIR     = 0x6A;
	public static final int BOREDOM     = 0x6B;
	public static final int CURIOSITY   = 0x6C;
	public static final int PAIN        = 0x6D;
	public static final int RELIEF      = 0x6E;
	public static final int LOVE        = 0x6F;

	// ==================== EVALUATIVE (0x70-0x7F) ====================
	public static final int VALENCE     = 0x70;
	public static final int GOOD        = 0x71;
	public static final int BAD         = 0x72;
	/**
	 * The suffix is needed because NEUTRAL already names the relation code 0x15. The two are
	 * distinct codes, and 0x73 falls in the evaluative group (0x70 >> 4 = 7).
	 */
	public static final int NEUTRAL_VALENCE = 0x73;
	public static final int BETTER      = 0x74;
	public static final int WORSE       = 0x75;
	public static final int BEST        = 0x76;
	public static final int WORST       = 0x77;
	public static final int ENOUGH      = 0x78;
	public static final int LACK        = 0x79;
	public static final int EXCESS      = 0x7A;
	public static final int PERFECT     = 0x7B;
	public static final int BROKEN      = 0x7C;
	public static final int PURE        = 0x7D;
	public static final int CORRUPT     = 0x7E;
	public static final int HEALTHY     = 0x7F;

	// ==================== SOCIAL (0x80-0x8F) ====================
	public static final int SOCIAL      = 0x80;
	/**
	 * From SOCIAL at 0x80 upward, codes no longer fit a signed Java byte. A cast such as (byte)
	 * 0x80 reads back as -128, and masking the byte with 0xFF turns it into 128 again.
	 */
	public static final int SPEECH      = 0x81;
	public static final int MESSAGE     = 0x82;
	public static final int NAME        = 0x83;
	public static final int PROMISE     = 0x84;
	public static final int LIE         = 0x85;
	public static final int TRUTH       = 0x86;
	public static final int QUESTION    = 0x87;
	public static final int ANSWER      = 0x88;
	public static final int GREET       = 0x89;
	public static final int FAREWELL    = 0x8A;
	public static final int THANKS      = 0x8B;
	public static final int SORRY       = 0x8C;
	public static final int PLEASE      = 0x8D;
	public static final int COMMAND     = 0x8E;
	public static final int REQUEST     = 0x8F;

	// ==================== ECONOMIC (0x90-0x9F) ====================
	public static final int TRADE       = 0x90;
	public static final int BARTER      = 0x91;
	public static final int GOLD        = 0x92;
	public static final int CURRENCY    = 0x93;
	public static final int PRICE       = 0x94;
	public static final int COST        = 0x95;
	public static final int VALUE       = 0x96;
	public static final int PROFIT      = 0x97;
	public static final int LOSS        = 0x98;
	public static final int DEBT        = 0x99;
	public static final int OWNERSHIP   = 0x9A;
	public static final int THEFT       = 0x9B;
	public static final int GIVE        = 0x9C;
	public static final int TAKE        = 0x9D;
	public static final int SELL        = 0x9E;
	public static final int BUY         = 0x9F;

	// ==================== CRAFT (0xA0-0xAF) ====================
	public static final int TOOL        = 0xA0;
	public static final int WEAPON      = 0xA1;
	public static final int ARMOR       = 0xA2;
	public static final int INSTRUMENT  = 0xA3;
	public static final int MACHINE     = 0xA4;
	public static final int CONSTRUCT   = 0xA5;
	public static final int REPAIR      = 0xA6;
	public static final int CRAFT       = 0xA7;
	public static final int FORGE       = 0xA8;
	public static final int SHARP       = 0xA9;
	public static final int BLUNT       = 0xAA;
	public static final int FAST        = 0xAB;
	public static final int SLOW        = 0xAC;
	public static final int CAREFUL     = 0xAD;
	public static final int RECKLESS    = 0xAE;
	public static final int SECRET      = 0xAF;

	// ==================== MATERIAL (0xB0-0xBF) ====================
	public static final int MATERIAL    = 0xB0;
	public static final int WOOD        = 0xB1;
	public static final int STONE       = 0xB2;
	public static final int METAL       = 0xB3;
	public static final int ORE         = 0xB4;
	public static final int WATER       = 0xB5;
	public static final int FIRE        = 0xB6;
	public static final int EARTH       = 0xB7;
	public static final int AIR         = 0xB8;
	public static final int CLAY        = 0xB9;
	public static final int SAND        = 0xBA;
	public static final int GLASS       = 0xBB;
	public static final int COAL        = 0xBC;
	public static final int OIL         = 0xBD;
	public static final int DIAMOND     = 0xBE;
	public static final int CROP        = 0xBF;

	// ==================== ENVIRONMENT (0xC0-0xCF) ====================
	public static final int ENVIRONMENT = 0xC0;
	public static final int BIOME       = 0xC1;
	public static final int FOREST      = 0xC2;
	public static final int CAVE        = 0xC3;
	public static final int MOUNTAIN    = 0xC4;
	public static final int RIVER       = 0xC5;
	public static final int OCEAN       = 0xC6;
	public static final int DESERT      = 0xC7;
	public static final int SWAMP       = 0xC8;
	public static final int PLAINS      = 0xC9;
	public static final int TUNDRA      = 0xCA;
	public static final int JUNGLE      = 0xCB;
	public static final int VOLCANO     = 0xCC;
	public static final int DUNGEON     = 0xCD;
	public static final int SKY         = 0xCE;
	public static final int VOID        = 0xCF;

	// ==================== COMBAT (0xD0-0xDF) ====================
	public static final int THREAT      = 0xD0;
	public static final int COMBAT      = 0xD1;
	public static final int HARM        = 0xD2;
	public static final int DAMAGE      = 0xD3;
	public static final int BLEED       = 0xD4;
	public static final int POISON      = 0xD5;
	public static final int DROWN       = 0xD6;
	public static final int BURN        = 0xD7;
	public static final int FREEZE      = 0xD8;
	public static final int CRUSH       = 0xD9;
	public static final int STAB        = 0xDA;
	public static final int SHOOT       = 0xDB;
	public static final int TRAP        = 0xDC;
	public static final int AMBUSH      = 0xDD;
	public static final int DEFEND      = 0xDE;
	public static final int FLEE        = 0xDF;

	// ==================== ABSTRACT (0xE0-0xEF) ====================
	public static final int MYSTERY     = 0xE0;
	public static final int UNKNOWN     = 0xE1;
	public static final int HIDDEN      = 0xE2;
	public static final int REVEALED    = 0xE3;
	public static final int RUMOR       = 0xE4;
	public static final int LEGEND      = 0xE5;
	public static final int MAGIC       = 0xE6;
	public static final int CURSE       = 0xE7;
	public static final int RITUAL      = 0xE8;
	public static final int PROPHECY    = 0xE9;
	public static final int DREAM       = 0xEA;
	public static final int NIGHTMARE   = 0xEB;
	public static final int ILLUSION    = 0xEC;
	public static final int REAL        = 0xED;
	public static final int FAKE        = 0xEE;
	public static final int PARADOX     = 0xEF;

	// ==================== META (0xF0-0xFF) ====================
	public static final int META        = 0xF0;
	/**
	 * NULL is an ordinary code, 0xF1, and not the Java null reference, so checking for it is a
	 * plain int comparison like any other code.
	 */
	public static final int NULL        = 0xF1;
	/**
	 * SELF_REF (0xF2) and OTHER_REF (0xF3) in the meta group are separate codes from SELF (0x11)
	 * and OTHER (0x12) in the relation group. A value shifted right by four tells them apart: 15
	 * for the meta pair and 1 for the relation pair.
	 */
	public static final int SELF_REF    = 0xF2;
	public static final int OTHER_REF   = 0xF3;
	public static final int PREVIOUS    = 0xF4;
	public static final int NEXT        = 0xF5;
	public static final int ALL         = 0xF6;
	public static final int SOME        = 0xF7;
	public static final int NONE        = 0xF8;
	public static final int ALWAYS      = 0xF9;
	public static final int SOMETIMES   = 0xFA;
	public static final int MAYBE       = 0xFB;
	public static final int PROBABLE    = 0xFC;
	public static final int CERTAIN     = 0xFD;
	/**
	 * These two fill the last slots so that the table spans all 256 byte values. They are the only
	 * codes named by their position rather than by a concept.
	 */
	public static final int RESERVED_254 = 0xFE;
	public static final int RESERVED_255 = 0xFF;
}
