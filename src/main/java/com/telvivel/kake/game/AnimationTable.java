package com.telvivel.kake.game;

/**
 * Frame tables and motion tables used by GameScreen. Frame values are indexes into
 * GameScreen.images and only use slots that the loaders fill when the table is drawn: player
 * 72..121 (left-facing = right-facing - 25) and HUD 182..198 are always loaded; ground enemy
 * 122..131, flyer 132..149 and spike enemy 150..181 (155, 165 and 180 are never loaded) only
 * outside boss mode; boss 1 199..227 and boss 2 199..220 only in their boss section. Tables that
 * share a counter have equal lengths.
 */
public interface AnimationTable
{
    /** Player standing, facing right. */
    int[] IDLE_RIGHT = { 97, 97, 97, 97, 97, 98, 98, 98, 98, 98, 98 };
    /** Player standing, facing left. */
    int[] IDLE_LEFT = { 72, 72, 72, 72, 73, 73, 73, 73, 73, 73, 73 };
    /** Player running right. */
    int[] RUN_RIGHT = { 99, 99, 100, 100, 101, 101, 102, 102 };
    /** Player running left. */
    int[] RUN_LEFT = { 74, 74, 75, 75, 76, 76, 77, 77 };
    /**
     * Pixels risen per tick of a jump, read from the last entry down to index 1 ([0] is never
     * read); 63 px in all.
     */
    int[] JUMP_HEIGHTS = { 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
    /** Air pose facing right, indexed by fallFrame; as long as JUMP_HEIGHTS. */
    int[] JUMP_RIGHT = { 105, 105, 105, 105, 105, 105, 105, 105, 105, 105 };
    /** Air pose facing left; fallFrame wraps at JUMP_RIGHT.length, so the same length. */
    int[] JUMP_LEFT = { 80, 80, 80, 80, 80, 80, 80, 80, 80, 80 };
    /**
     * Throw on the ground, facing right. [0] is never drawn and the bullet goes live on the last
     * entry. The four throw tables share attackFrame and must have the same length.
     */
    int[] THROW_RIGHT = { 107, 107, 107, 109, 109, 109 };
    /** Throw on the ground, facing left. */
    int[] THROW_LEFT = { 82, 82, 82, 84, 84, 84 };
    /** Throw in the air, facing right (the throw frames). */
    int[] JUMP_THROW_RIGHT = { 107, 107, 107, 109, 109, 109 };
    /** Throw in the air, facing left. */
    int[] JUMP_THROW_LEFT = { 82, 82, 82, 84, 84, 84 };
    /**
     * Crouch kick (roll) frames, facing right; the left kick draws each value - 25, so all stay
     * in 97..121. At least as long as KICK_DX.
     */
    int[] KICK_RIGHT = { 110, 110, 110, 111, 111, 111, 112, 112, 112, 113, 113, 113 };
    /**
     * Forward offset of the kick sprite and hit box in px; its length is the kick duration.
     * Back to 0 at the end because the player does not move.
     */
    int[] KICK_DX = { 0, 2, 4, 6, 8, 10, 12, 12, 12, 8, 4, 0 };
    /** Vertical offset of the kick in px (negative is up); dust is drawn on 0 entries. */
    int[] KICK_DY = { 0, 0, -2, -4, -6, -6, -6, -6, -4, -2, 0, 0 };
    /** [0]: horizontal drift of the player in half tiles; [1]: upward drift in tiles. */
    int[] PLAYER_RANGE = { 1, 2 };
    /**
     * Per-paint y step of the death sequence: 15 still frames, then the body rises. The hazard
     * death starts halfway. At most 40 entries, the paints the death timer allows.
     */
    int[] DEATH_BOUNCE = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            -7, -7, -7, -8, -8, -9, -9, -9, -9, -9, -10, -10, -10, -10, -10 };
    /** Y offset of the game-over picture and quit text; settles on the last entry. */
    int[] WOBBLE = { 2, 5, 10, 15, 20, 17, 13, 7, 14, 17, 20 };
    /** Player's bullet, HUD slots; played backwards when it flies left. */
    int[] BULLET = { 182, 182, 183, 183, 184, 184, 185, 185 };

    /** Ground enemy walking left. */
    int[] ENEMY_WALK_LEFT = { 122, 122, 122, 122, 122, 122, 122, 122, 122,
            123, 123, 123, 123, 123, 123, 123, 123, 123 };
    /** Ground enemy walking right. */
    int[] ENEMY_WALK_RIGHT = { 126, 126, 126, 126, 126, 126, 126, 126, 126,
            127, 127, 127, 127, 127, 127, 127, 127, 127 };
    /** Ground enemy dying, facing left; the enemy is removed on the last entry. */
    int[] ENEMY_DIE_LEFT = { 123, 123, 123, 124, 124, 124, 130, 130, 131, 131 };
    /** Ground enemy dying, facing right. */
    int[] ENEMY_DIE_RIGHT = { 127, 127, 127, 128, 128, 128, 130, 130, 131, 131 };

    /** Flyer moving left. */
    int[] FLYER_WALK_LEFT = { 139, 139, 139, 139, 139, 140, 140, 140, 140, 140 };
    /** Flyer moving right. */
    int[] FLYER_WALK_RIGHT = { 132, 132, 132, 132, 132, 133, 133, 133, 133, 133 };
    /**
     * Flyer attack facing left; the shot leaves at index length * 2 / 3 and the attack ends at
     * length - 1. Same length as FLYER_ATTACK_RIGHT (shared counter).
     */
    int[] FLYER_ATTACK_LEFT = { 141, 141, 141, 141, 141, 141, 141, 141,
            143, 143, 143, 143, 143, 143, 143, 143 };
    /** Flyer attack facing right. */
    int[] FLYER_ATTACK_RIGHT = { 134, 134, 134, 134, 134, 134, 134, 134,
            136, 136, 136, 136, 136, 136, 136, 136 };
    /** Flyer dying, facing left; removed on the last entry. */
    int[] FLYER_DIE_LEFT = { 145, 145, 145, 145, 147, 147, 147, 147, 149, 149, 149, 149 };
    /** Flyer dying, facing right. */
    int[] FLYER_DIE_RIGHT = { 145, 145, 145, 145, 147, 147, 147, 147, 149, 149, 149, 149 };

    /** Spike enemy walking left (left set 160..169). */
    int[] SPIKE_WALK_LEFT = { 160, 160, 160, 160, 160, 160, 161, 161, 161, 161, 161, 161 };
    /** Spike enemy walking right (right set 150..159). */
    int[] SPIKE_WALK_RIGHT = { 150, 150, 150, 150, 150, 150, 151, 151, 151, 151, 151, 151 };
    /**
     * Spike enemy firing a burst shot, facing left; the shot leaves on the last entry. Same length
     * as SPIKE_BURST_RIGHT (shared counter).
     */
    int[] SPIKE_BURST_LEFT = { 162, 162, 162, 162, 163, 163, 163, 163 };
    /** Spike enemy firing a burst shot, facing right. */
    int[] SPIKE_BURST_RIGHT = { 152, 152, 152, 152, 153, 153, 153, 153 };
    /** Spike enemy spitting left, drawn 35 px left of the body; the spit ends with the table. */
    int[] SPIKE_SPIT_LEFT = { 175, 175, 176, 176, 177, 177, 178, 178, 179, 179 };
    /** Spike enemy spitting right, drawn 20 px left of the body. */
    int[] SPIKE_SPIT_RIGHT = { 170, 170, 171, 171, 172, 172, 173, 173, 174, 174 };
    /** Spike enemy dying, facing left; removed on the last entry. */
    int[] SPIKE_DIE_LEFT = { 166, 166, 166, 167, 167, 167, 168, 168, 168, 169, 169, 169 };
    /** Spike enemy dying, facing right. */
    int[] SPIKE_DIE_RIGHT = { 156, 156, 156, 157, 157, 157, 158, 158, 158, 159, 159, 159 };
    /** Burst shot flying right, HUD slots; its length sets the shared counter's wrap. */
    int[] SPIKE_SHOT_RIGHT = { 195, 195, 196, 196 };
    /** Burst shot flying left; same length as SPIKE_SHOT_RIGHT. */
    int[] SPIKE_SHOT_LEFT = { 197, 197, 198, 198 };
    /** Spike enemy attack cycle: 1 fires a burst shot, 2 spits, other values only wait. */
    int[] SPIKE_ATTACKS = { 1, 2 };

    /**
     * Boss 1 walking left. It holds still on 202 and 205. Same length as BOSS1_WALK_RIGHT and not
     * shorter than the BOSS2_IDLE tables (bossFrame is shared and read in updateBossLeftPosition).
     */
    int[] BOSS1_WALK_LEFT = { 200, 200, 201, 201, 202, 202, 203, 203, 204, 204, 205, 205 };
    /** Boss 1 walking right. */
    int[] BOSS1_WALK_RIGHT = { 212, 212, 213, 213, 214, 214, 215, 215, 216, 216, 217, 217 };
    /** Boss 1 contact attack facing left; indexes 1..length - 2 play, then [0]. */
    int[] BOSS1_ATTACK_LEFT = { 206, 206, 206, 207, 207, 207 };
    /** Boss 1 contact attack facing right. */
    int[] BOSS1_ATTACK_RIGHT = { 218, 218, 218, 219, 219, 219 };
    /**
     * Boss 1 floor smash facing left. A multiple of 3 long: the digit 225 + index / (length / 3)
     * shows from the second third, so only 226 and 227 appear.
     */
    int[] BOSS1_SMASH_LEFT = { 208, 208, 208, 208, 209, 209, 209, 209, 210, 210, 210, 210 };
    /** Boss 1 floor smash facing right; same length as BOSS1_SMASH_LEFT. */
    int[] BOSS1_SMASH_RIGHT = { 220, 220, 220, 220, 221, 221, 221, 221, 222, 222, 222, 222 };
    /** Boss 1 dying, both facings; the win screen shows on the last entry. */
    int[] BOSS1_DIE = { 223, 223, 223, 223, 224, 224, 224, 224, 225, 225, 225, 225 };

    /** Boss 2 pacing, facing left (left set 199..206). */
    int[] BOSS2_IDLE_LEFT = { 199, 199, 199, 200, 200, 200, 201, 201, 201 };
    /** Boss 2 pacing, facing right (right set 207..214). */
    int[] BOSS2_IDLE_RIGHT = { 207, 207, 207, 208, 208, 208, 209, 209, 209 };
    /**
     * Boss 2 throwing, facing left; the flyer is launched at index 2 and the attack ends at
     * length - 1, so at least 4 entries.
     */
    int[] BOSS2_ATTACK_LEFT = { 202, 202, 203, 203, 204, 204, 205, 205 };
    /** Boss 2 throwing, facing right. */
    int[] BOSS2_ATTACK_RIGHT = { 210, 210, 211, 211, 212, 212, 213, 213 };
    /** Boss 2 dying, both facings (slots 217..220); the win screen shows on the last entry. */
    int[] BOSS2_DIE = { 217, 217, 217, 218, 218, 218, 219, 219, 219, 220, 220, 220 };
}
