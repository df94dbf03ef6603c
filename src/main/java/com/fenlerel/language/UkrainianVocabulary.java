/*
 * Maps each Concept to a fixed array of words and serves them out by concept. The arrays are
 * filled once in the static initializer and never replaced. Callers can get a copy of a whole
 * pool, or one word chosen either at random or from a caller-supplied index. All lookups go
 * through the same EnumMap, so every Concept put there has a pool to draw from.
 */
package com.fenlerel.language;

import java.util.EnumMap;
import java.util.Map;
import java.util.Random;

public final class UkrainianVocabulary {

    public enum Concept {
        DANGER, FOOD, SAFE, ATTACK, RETREAT,
        GREETING, TRADE, RESOURCES, EMOTIONAL, CURSE;

        /**
         * values() builds a new array on each call, so this one array is built once and shared;
         * callers must not write into it.
         */
        public static final Concept[] VALUES = values();
    }

    /**
     * EnumMap stores entries by enum ordinal, so lookups need no hashing. A null key is looked up
     * as absent, so a null concept reaches the array access as null and throws
     * NullPointerException.
     */
    private static final Map<Concept, String[]> THESAURUS = new EnumMap<>(Concept.class);

    static {
        THESAURUS.put(Concept.DANGER,
                new String[]{"зомбі", "пір'я", "змія", "павук", "вибух", "лава", "стріла",
                        "тінь", "кров", "смерть", "горе", "\u0437\u0430\ufffd\ufffd\u043f\u043b\u0435\u043d\u043d\u044f", "фатальний",
                        "погибель", "падло", "труп", "поле", "дняк", "чоткий", "оскал"});

        THESAURUS.put(Concept.FOOD,
                new String[]{"хліб", "м'ясо", "риба", "яблуко", "морква", "картопля",
                        "пшениця", "булка", "каша", "гриб", "копита", "печінка",
                        "шматок", "сало", "овес", "жолудь", "корінь", "ряжка",
                        "жито", "ситий"});

        THESAURUS.put(Concept.SAFE,
                new String[]{"дім", "печера", "вогонь", "ліжко", "вода", "ліс", "тепло",
                        "затишок", "світло", "стіна", "ніч", "тиша", "хатина",
                        "нора", "закуток", "поріг", "схованка", "крило", "дах",
                        "комірка"});

        THESAURUS.put(Concept.ATTACK,
                new String[]{"бий", "удар", "ріж", "стріляй", "лови", "тисни", "забий",
                        "розірви", "розбий", "знищ", "ламай", "бий", "встроми",
                        "дави", "смал", "скрути", "обезглов", "заколи",
                        "собій", "випусти"});

        THESAURUS.put(Concept.RETREAT,
                new String[]{"тікай", "втікай", "сховайся", "дивись", "біжи", "рятуйся",
                        "крийся", "падй", "ховайся", "зникай", "відступ", "назад",
                        "геть", "проч", "киш", "втікай", "відходь", "сховай",
                        "зберігай", "мовчи"});

        THESAURUS.put(Concept.GREETING,
                new String[]{"привіт", "здрастуй", "друг", "ти", "я", "разом", "йди",
                        "стій", "дивись", "слухай", "вітаю", "добрий", "здоров",
                        "брат", "сестра", "племінник", "хай", "чекай", "гей",
                        "агов"});

        THESAURUS.put(Concept.TRADE,
                new String[]{"даю", "бери", "обмін", "золото", "залізо", "алмаз", "ціна",
                        "купи", "продай", "дешево", "торг", "шахта", "вач",
                        "дорого", "мірєй", "викуп", "здоби", "обмінюй", "розмін",
                        "баста"});

        THESAURUS.put(Concept.RESOURCES,
                new String[]{"дерево", "камінь", "залізо", "вугілля", "глина", "пісок",
                        "скло", "цегла", "кістка", "руда", "земля", "блок",
                        "грязюка", "пісочок", "галька", "запас", "сировіна",
                        "будівельний", "зелень", "добуд"});

        THESAURUS.put(Concept.EMOTIONAL,
                new String[]{"хороший", "поганий", "боюся", "голодний", "втомився", "болить",
                        "сумний", "радий", "злюсь", "щасливий", "занепокоївся",
                        "наляканий", "знервований", "тремтить", "спокійний",
                        "\u043c\u0440\ufffd\ufffd\u0439\u043b\u0438\u0432\u0438\u0439", "задумливий", "лінивий", "сміливий",
                        "захоплений"});

        THESAURUS.put(Concept.CURSE,
                new String[]{"блядь", "піздец", "нахуй", "сука", "хуй", "їбал", "дідька",
                        "\u04488\u043b\u044f\u0445", "драть", "курва", "\u0431\u043b\ufffd\u043d", "\u0445\u0440\ufffd\u043d", "чорт",
                        "трясця", "бляха", "пиздец", "задниця", "мудак", "лох",
                        "падлюк"});
    }

    /**
     * Returns a clone so callers can reorder or overwrite entries without changing the shared pool
     * that pick reads from.
     */
    public static String[] getPool(Concept concept) {
        return THESAURUS.get(concept).clone();
    }

    /**
     * Each call makes a new Random with its own default seed, so two calls give unrelated
     * sequences.
     */
    public static Random random() {
        return new Random();
    }

    /**
     * Draws an index uniformly from zero up to, but not including, the pool length. The same
     * Random and the same seed therefore give the same word sequence.
     */
    public static String pick(Concept concept, Random rng) {
        String[] pool = THESAURUS.get(concept);
        return pool[rng.nextInt(pool.length)];
    }

    /**
     * The word depends only on indexHint and the pool length, so the same hint always gives the
     * same word. Java's % keeps the sign of indexHint, so abs maps negative remainders back into
     * range: with 20 words, 47 gives 7 and -7 gives 7. Integer.MIN_VALUE % 20 is -8, so abs never
     * sees MIN_VALUE itself.
     */
    public static String pick(Concept concept, Random rng, int indexHint) {
        String[] pool = THESAURUS.get(concept);
        return pool[Math.abs(indexHint % pool.length)];
    }
}
