/*
 * Holds named StructureTemplates in a static map, filled with five built-in layouts when the class
 * loads. Each create method builds a fresh template by adding blocks at offsets from the origin,
 * with y as the layer. Callers look templates up by name, and getOrDefault falls back to a
 * shelter. registerTemplate can add new templates or replace a built-in one under the same name.
 */
package com.fenlerel.structure;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * 藍圖範本圖書館。
 * 提供常見的預製建築範本（小屋、庇護所、農田、牆、柱子）。
 */
public class TemplateLibrary {
    private static final Map<String, StructureTemplate> REGISTERED_TEMPLATES = new HashMap<>();

    static {
        // These run during class initialization, so the built-ins exist before any outside lookup.
        registerTemplate("small_house", createSmallHouse());
        registerTemplate("shelter", createShelter());
        registerTemplate("farm", createFarm());
        registerTemplate("wall", createWall());
        registerTemplate("pillar", createPillar());
    }

    /**
     * 註冊一個新的建築藍圖
     */
    public static void registerTemplate(String name, StructureTemplate template) {
        // A later registration under an existing name replaces the earlier template.
        REGISTERED_TEMPLATES.put(name, template);
    }

    /**
     * 根據名稱獲取藍圖
     */
    public static StructureTemplate getTemplate(String name) {
        // Returns null for an unknown name.
        return REGISTERED_TEMPLATES.get(name);
    }

    /**
     * 取得藍圖（若無則回傳預設的庇護所藍圖）
     */
    public static StructureTemplate getOrDefault(String name) {
        StructureTemplate template = REGISTERED_TEMPLATES.get(name);
        // The fallback is a newly built shelter on every call, not the instance registered as
        // "shelter", so adding blocks to one leaves the other unchanged.
        return template != null ? template : createShelter();
    }

    // --- 預設範本建構工廠方法 ---

    public static StructureTemplate createSmallHouse() {
        StructureTemplate house = new StructureTemplate("small_house");
        Block floorBlock = Blocks.f_50705_;
        Block wallBlock = Blocks.f_50652_;
        Block roofBlock = Blocks.f_50705_;

        // 3x3 地板與牆壁 (高度 2)
        for (int x = 0; x < 3; x++) {
            for (int z = 0; z < 3; z++) {
                house.addBlock(new BlockPos(x, 0, z), floorBlock, true);
            }
        }
        for (int y = 1; y <= 2; y++) {
            for (int x = 0; x < 3; x++) {
                // Only the y=1 block at x=1 is skipped, so the doorway is one block high with wall
                // above it at y=2.
                if (y == 1 && x == 1) continue; // 留門口
                house.addBlock(new BlockPos(x, y, 0), wallBlock, true);
            }
            for (int x = 0; x < 3; x++) {
                house.addBlock(new BlockPos(x, y, 2), wallBlock, true);
            }
            // The side columns fill only z=1; the corners belong to the front and back rows.
            house.addBlock(new BlockPos(0, y, 1), wallBlock, true);
            house.addBlock(new BlockPos(2, y, 1), wallBlock, true);
        }

        // 屋頂
        for (int x = 0; x < 3; x++) {
            for (int z = 0; z < 3; z++) {
                house.addBlock(new BlockPos(x, 3, z), roofBlock, true);
            }
        }
        // 33 required blocks in all: 9 floor, 7 wall at y=1, 8 at y=2 and 9 roof, filling a 3x4x3
        // box.
        return house;
    }

    public static StructureTemplate createShelter() {
        StructureTemplate shelter = new StructureTemplate("shelter");
        Block block = Blocks.f_50705_;

        for (int x = 0; x < 3; x++) {
            for (int z = 0; z < 3; z++) {
                shelter.addBlock(new BlockPos(x, 0, z), block, true);
            }
        }
        for (int y = 1; y <= 2; y++) {
            for (int x = 0; x < 3; x++) {
                shelter.addBlock(new BlockPos(x, y, 2), block, true);
            }
            // The front row z=0 gets no middle block on either level, leaving a two-high opening
            // at x=1; each wall level holds 7 blocks.
            shelter.addBlock(new BlockPos(0, y, 0), block, true);
            shelter.addBlock(new BlockPos(0, y, 1), block, true);
            shelter.addBlock(new BlockPos(2, y, 0), block, true);
            shelter.addBlock(new BlockPos(2, y, 1), block, true);
        }
        for (int x = 0; x < 3; x++) {
            for (int z = 0; z < 3; z++) {
                shelter.addBlock(new BlockPos(x, 3, z), block, true);
            }
        }
        return shelter;
    }

    public static StructureTemplate createFarm() {
        StructureTemplate farm = new StructureTemplate("farm");
        Block dirt = Blocks.f_50493_;
        Block boundary = Blocks.f_49999_;

        for (int x = 0; x < 2; x++) {
            for (int z = 0; z < 2; z++) {
                farm.addBlock(new BlockPos(x, 0, z), dirt, true);
            }
        }
        // The four optional corners sit diagonally outside the 2x2 bed, widening the bounding box
        // to 4x1x4.
        farm.addBlock(new BlockPos(-1, 0, -1), boundary, false);
        farm.addBlock(new BlockPos(2, 0, -1), boundary, false);
        farm.addBlock(new BlockPos(-1, 0, 2), boundary, false);
        farm.addBlock(new BlockPos(2, 0, 2), boundary, false);

        return farm;
    }

    public static StructureTemplate createWall() {
        StructureTemplate wall = new StructureTemplate("wall");
        Block stone = Blocks.f_50652_;
        // Ten required blocks in a line one wide, two high and five long along z.
        for (int z = 0; z < 5; z++) {
            for (int y = 0; y < 2; y++) {
                wall.addBlock(new BlockPos(0, y, z), stone, true);
            }
        }
        return wall;
    }

    public static StructureTemplate createPillar() {
        StructureTemplate pillar = new StructureTemplate("pillar");
        Block block = Blocks.f_49999_;
        for (int y = 0; y < 3; y++) {
            pillar.addBlock(new BlockPos(0, y, 0), block, true);
        }
        return pillar;
    }
}
