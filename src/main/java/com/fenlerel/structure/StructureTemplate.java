/*
 * Describes a structure as block types placed at offsets from an origin, each marked required or
 * optional. Templates are filled through addBlock and then queried for their size, their required
 * blocks or the count of one block type.
 */
package com.fenlerel.structure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;

/**
 * 建築藍圖（結構範本）
 * 用於定義一棟或一個陣列的方塊排列
 */
public class StructureTemplate {
    private final String name;
    /**
     * Kept in insertion order; duplicate offsets are not rejected and are counted twice.
     */
    private final List<TemplateBlock> blocks = new ArrayList<>();

    public record TemplateBlock(BlockPos offset, Block blockType, boolean required) {
    }

    public StructureTemplate(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * 向範本加入一個方塊
     */
    public void addBlock(BlockPos offset, Block blockType, boolean required) {
        blocks.add(new TemplateBlock(offset, blockType, required));
    }

    /**
     * 獲取所有方塊組件
     */
    public List<TemplateBlock> getBlocks() {
        // Returns a read-only view, so blocks added later still show through it.
        return Collections.unmodifiableList(blocks);
    }

    /**
     * 獲取建築的邊界座標
     */
    public BlockPos getBoundingBox() {
        // Min and max both start at 0, so the origin always lies inside the box and an empty
        // template measures 1x1x1.
        int minX = 0, minY = 0, minZ = 0;
        int maxX = 0;
        int maxY = 0;
        int maxZ = 0;

        for (TemplateBlock tb : blocks) {
            BlockPos pos = tb.offset();
            if (pos.m_123341_() > maxX)
                maxX = pos.m_123341_();
            if (pos.m_123342_() > maxY)
                maxY = pos.m_123342_();
            if (pos.m_123343_() > maxZ)
                maxZ = pos.m_123343_();
            minX = Math.min(minX, pos.m_123341_());
            minY = Math.min(minY, pos.m_123342_());
            minZ = Math.min(minZ, pos.m_123343_());
        }
        // Sizes are inclusive: offsets from -1 to 2 on one axis give a size of 4.
        return new BlockPos(maxX - minX + 1, maxY - minY + 1, maxZ - minZ + 1);
    }

    /**
     * 取得需要被建造出的必備（Required）方塊清單
     */
    public List<TemplateBlock> getRequiredBlocks() {
        // A new list is built on each call, in insertion order.
        List<TemplateBlock> required = new ArrayList<>();
        for (TemplateBlock tb : blocks) {
            if (tb.required()) {
                required.add(tb);
            }
        }
        return required;
    }

    /**
     * 獲取指定類型的方塊總數
     */
    public int getBlockCount(Block blockType) {
        int count = 0;
        for (TemplateBlock tb : blocks) {
            // Block types are compared by reference.
            if (tb.blockType() == blockType) {
                count++;
            }
        }
        return count;
    }
}
