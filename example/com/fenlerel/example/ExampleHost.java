/*
 * Drives the mod from a text scenario, outside any test runner. main registers the mod's
 * subscribers, starts a server on the given world folder, hands each non-blank scenario line to
 * run as a whitespace-split command, and stops the server at the end. run shares three collections
 * with the reporting methods: mobs gives each spawned mob its 1-based number, hostBlocks marks the
 * blocks the scenario set, and food tracks dropped apples until reportEatenFood sees them gone.
 * Reports go to standard output after every tick batch and whenever an apple disappears.
 */
package com.fenlerel.example;

import com.fenlerel.SimpleAGI;
import com.fenlerel.ai.AIController;
import com.fenlerel.ai.AttachedMobController;
import com.fenlerel.body.BotEntity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;

/**
 * Plays the host for the mod on the stand-in server: loads the mod as the loader would, starts the server
 * on a world folder, runs a scenario file one line at a time, and stops the server.
 *
 * <p>Usage: {@code ExampleHost <world folder> <scenario file>}</p>
 */
public class ExampleHost {
    private final MinecraftServer server;
    private final ServerLevel level;
    /**
     * Mobs spawned by "mob" lines, in spawn order; index i holds mob number i+1, the number that
     * "kill", "detach", describe and the status lines use.
     */
    private final List<Mob> mobs = new ArrayList<>();
    /**
     * Positions the scenario itself filled, so printStatus can count every other block in the
     * level as placed by the bot.
     */
    private final Set<BlockPos> hostBlocks = new HashSet<>();
    private final List<ItemEntity> food = new ArrayList<>();

    private ExampleHost(Path world) {
        server = new MinecraftServer(world);
        level = server.m_129783_();
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: ExampleHost <world folder> <scenario file>");
            System.exit(2);
        }
        // The loader's part: construct the mod class and register the @Mod.EventBusSubscriber classes.
        new SimpleAGI();
        // Registered before the server starts, as TestHost also does, so the mod's handlers are
        // already on the bus when the server posts its events.
        MinecraftForge.EVENT_BUS.register(AIController.class);
        MinecraftForge.EVENT_BUS.register(AttachedMobController.class);

        ExampleHost host = new ExampleHost(Path.of(args[0]));
        host.server.startServer();
        for (String line : Files.readAllLines(Path.of(args[1]))) {
            // Everything from the first # onward is dropped, so "tick 20 # settle" runs as tick,
            // 20; blank and comment-only lines are skipped, and runs of spaces or tabs separate
            // the arguments.
            String text = line.replaceFirst("#.*", "").trim();
            if (!text.isEmpty()) host.run(text.split("\\s+"));
        }
        host.server.stopServer();
    }

    private void run(String[] a) {
        switch (a[0]) {
            case "ground" -> {
                // "ground <Blocks field> <r>" fills a square at y 63 from -r to r on both axes; r
                // 2 gives 5 by 5, which is 25 blocks, each recorded as a host block.
                int r = Integer.parseInt(a[2]);
                for (int x = -r; x <= r; x++) {
                    for (int z = -r; z <= r; z++) setBlock(new BlockPos(x, 63, z), a[1]);
                }
            }
            case "block" -> setBlock(pos(a, 1), a[4]);
            case "water" -> level.addWater(pos(a, 1));
            case "mob" -> {
                // "mob <EntityType field> x y z" looks the type up by reflection; the mob joins
                // the list before m_7967_, so its number is the new list size.
                Mob mob = field(EntityType.class, a[1], EntityType.class).create(level);
                mob.m_6034_(num(a[2]), num(a[3]), num(a[4]));
                mobs.add(mob);
                level.m_7967_(mob);
            }
            case "food" -> {
                ItemEntity apple = new ItemEntity(level, num(a[1]), num(a[2]), num(a[3]), new ItemStack(Items.APPLE, 1));
                food.add(apple);
                level.m_7967_(apple);
            }
            case "give" -> AIController.getBot().m_150109_().add(
                    new ItemStack(field(Blocks.class, a[1], Block.class).m_5456_(), Integer.parseInt(a[2])));
            case "time" -> level.setDayTime(Long.parseLong(a[1]));
            case "tick" -> {
                // reportEatenFood runs after every single tick, so an apple is matched to the mob
                // nearest it on the tick it vanished rather than after the whole batch; the status
                // prints once per batch.
                for (int i = Integer.parseInt(a[1]); i > 0; i--) {
                    server.tickServer();
                    reportEatenFood();
                }
                printStatus();
            }
            case "kill" -> {
                // "kill n [m]": with a killer mob m the source is "mob" and carries that mob,
                // otherwise it is "generic" with no killer; Float.MAX_VALUE exceeds any finite
                // health.
                Mob killer = a.length > 2 ? mob(a[2]) : null;
                mob(a[1]).m_6469_(new DamageSource(killer != null ? "mob" : "generic", killer), Float.MAX_VALUE);
            }
            case "build" -> System.out.println("build " + a[1] + ": " + (AIController.startBuild(a[1]) ? "started" : "refused"));
            case "stopbuild" -> AIController.stopBuild();
            case "detach" -> System.out.println("detach #" + a[1] + ": " + AttachedMobController.detach(mob(a[1])));
            case "detachall" -> System.out.println("detached " + AttachedMobController.detachAll() + " agents");
            default -> throw new IllegalArgumentException("unknown scenario line: " + String.join(" ", a));
        }
    }

    private void printStatus() {
        // Counts every item entity in the level, so items that agents drop are included along with
        // the scenario's apples.
        long food = level.getAllEntities().stream().filter(e -> e instanceof ItemEntity).count();
        System.out.println("-- game time " + level.m_46467_() + ", " + AttachedMobController.count() + " agents, "
                + food + " food items lying");
        for (int i = 0; i < mobs.size(); i++) {
            Mob mob = mobs.get(i);
            LivingEntity target = mob.m_5448_();
            System.out.printf("#%d %s at %s health %.1f alive %b attached %b nav %s target %s%n", i + 1,
                    mob.m_6095_(), mob.m_20182_(), mob.m_21223_(), mob.m_6084_(), AttachedMobController.isAttached(mob),
                    mob.m_21573_().getTargetPos(), target == null ? null : describe(target));
        }
        BotEntity bot = AIController.getBot();
        if (bot != null) {
            // Placed blocks are the level's block positions that no "ground" or "block" line set.
            long placed = level.getBlocks().keySet().stream().filter(p -> !hostBlocks.contains(p)).count();
            System.out.printf("bot at %s health %.1f food %d, blocks placed %d%n",
                    bot.m_20182_(), bot.m_21223_(), bot.m_36324_().m_38702_(), placed);
        }
    }

    /** Names the mob standing nearest to each dropped apple that is gone since the last tick. */
    private void reportEatenFood() {
        // removeIf both reports and forgets a vanished apple, so each one prints once; apples
        // still present return false and stay in the list.
        food.removeIf(apple -> {
            if (!apple.m_213877_()) return false;
            // Only living scenario mobs compete, ranked by m_20280_ to the apple; with none left
            // the eater prints as "-" at distance 0.
            Mob eater = mobs.stream().filter(Mob::m_6084_)
                    .min((m1, m2) -> Double.compare(m1.m_20280_(apple), m2.m_20280_(apple))).orElse(null);
            System.out.printf("game time %d: apple at %s eaten, nearest %s at %.1f blocks%n", level.m_46467_(),
                    apple.m_20182_(), eater == null ? "-" : describe(eater) + " " + eater.m_6095_(),
                    eater == null ? 0 : eater.m_20270_(apple));
            return true;
        });
    }

    private String describe(Entity e) {
        // indexOf compares with equals; an entity outside the list, such as the bot, falls back to
        // its m_7755_ name.
        int n = mobs.indexOf(e);
        return n >= 0 ? "#" + (n + 1) : e.m_7755_().getString();
    }

    private void setBlock(BlockPos pos, String name) {
        level.setBlock(pos, field(Blocks.class, name, Block.class));
        hostBlocks.add(pos);
    }

    private Mob mob(String number) {
        // Numbers start at 1, so "1" is the first spawned mob; 0 or a number past the list throws
        // IndexOutOfBoundsException.
        return mobs.get(Integer.parseInt(number) - 1);
    }

    private static BlockPos pos(String[] a, int from) {
        return new BlockPos(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    private static double num(String s) {
        return Double.parseDouble(s);
    }

    private static <T> T field(Class<?> owner, String name, Class<T> type) {
        try {
            // The field is public and static, hence the null receiver; a missing name becomes
            // IllegalArgumentException naming Owner.name, while a field of another type fails in
            // type.cast with ClassCastException.
            return type.cast(owner.getField(name).get(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no " + owner.getSimpleName() + "." + name, e);
        }
    }
}
