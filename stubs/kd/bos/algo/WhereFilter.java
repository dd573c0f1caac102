/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.algo.datatype.DateType;

/**
 * The filter language of DataSet.where: conditions "field = 'text'", "field != 'text'",
 * "field = null", "field != null", joined by "and" / "or" ("and" binds tighter).
 * A null value equals only null; otherwise the value's text is compared with the literal.
 */
class WhereFilter {

    /** One "field op value" test; literal is null for the word null. */
    private static final class Condition {
        final int fieldIndex;
        final boolean notEquals;
        final String literal;

        Condition(int fieldIndex, boolean notEquals, String literal) {
            this.fieldIndex = fieldIndex;
            this.notEquals = notEquals;
            this.literal = literal;
        }

        boolean matches(Object[] row) {
            Object value = row[fieldIndex];
            boolean equal;
            if (literal == null || value == null) {
                equal = literal == null && value == null;
            } else {
                equal = Objects.equals(literal, DateType.StringType.convert(value));
            }
            return notEquals != equal;
        }
    }

    /** A token: a quoted string (quoted = true) or a word / operator. */
    private static final class Token {
        final String text;
        final boolean quoted;

        Token(String text, boolean quoted) {
            this.text = text;
            this.quoted = quoted;
        }

        boolean isWord(String word) {
            return !quoted && text.equalsIgnoreCase(word);
        }
    }

    /** Alternatives joined by "or"; each is a list of conditions joined by "and". */
    private final List<List<Condition>> alternatives = new ArrayList<>();

    WhereFilter(String expr, RowMeta rowMeta) {
        List<Token> tokens = tokenize(expr);
        List<Condition> group = new ArrayList<>();
        int i = 0;
        while (true) {
            if (i + 3 > tokens.size()) {
                throw error(expr);
            }
            Token field = tokens.get(i);
            Token op = tokens.get(i + 1);
            Token value = tokens.get(i + 2);
            // This stub accepts only = and != against a single-quoted string or the word null,
            // joined by and/or, and throws IllegalArgumentException on anything else, such as >,
            // <, parentheses or an unquoted number, all of which the platform's where expressions
            // accept.
            if (field.quoted || op.quoted || !(op.text.equals("=") || op.text.equals("!="))) {
                throw error(expr);
            }
            String literal;
            if (value.quoted) {
                literal = value.text;
            } else if (value.isWord("null")) {
                literal = null;
            } else {
                throw error(expr);
            }
            group.add(new Condition(rowMeta.getFieldIndex(field.text), op.text.equals("!="), literal));
            i += 3;
            if (i == tokens.size()) {
                break;
            }
            Token joiner = tokens.get(i++);
            if (joiner.isWord("or")) {
                alternatives.add(group);
                group = new ArrayList<>();
            } else if (!joiner.isWord("and")) {
                throw error(expr);
            }
        }
        alternatives.add(group);
    }

    boolean matches(Object[] row) {
        for (List<Condition> group : alternatives) {
            boolean all = true;
            for (Condition condition : group) {
                if (!condition.matches(row)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private static IllegalArgumentException error(String expr) {
        return new IllegalArgumentException("Cannot parse filter: " + expr);
    }

    /** Splits into words, "=", "!=" and single-quoted strings ('' inside stands for one quote). */
    private static List<Token> tokenize(String expr) {
        List<Token> tokens = new ArrayList<>();
        int i = 0;
        int n = expr.length();
        while (i < n) {
            char c = expr.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '\'') {
                StringBuilder text = new StringBuilder();
                i++;
                while (true) {
                    if (i >= n) {
                        throw error(expr);
                    }
                    char d = expr.charAt(i++);
                    if (d != '\'') {
                        text.append(d);
                    } else if (i < n && expr.charAt(i) == '\'') {
                        text.append('\'');
                        i++;
                    } else {
                        break;
                    }
                }
                tokens.add(new Token(text.toString(), true));
            } else if (c == '=') {
                tokens.add(new Token("=", false));
                i++;
            } else if (c == '!' && i + 1 < n && expr.charAt(i + 1) == '=') {
                tokens.add(new Token("!=", false));
                i += 2;
            } else if (Character.isLetterOrDigit(c) || c == '_' || c == '.') {
                int start = i;
                while (i < n && (Character.isLetterOrDigit(expr.charAt(i))
                        || expr.charAt(i) == '_' || expr.charAt(i) == '.')) {
                    i++;
                }
                tokens.add(new Token(expr.substring(start, i), false));
            } else {
                throw error(expr);
            }
        }
        return tokens;
    }
}
