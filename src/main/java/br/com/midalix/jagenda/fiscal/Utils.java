/*
 * Maps a two-letter Brazilian state abbreviation to its numeric IBGE state code through a single
 * switch.
 */
package br.com.midalix.jagenda.fiscal;

public final class Utils {

    /**
     * Código IBGE da UF, como "MS" dá 50; uma sigla desconhecida dá 0.
     */
    public static int CodigoUF(String uf) {
        // Trimming and upper-casing let " ms " match case "MS" and return 50. A null argument
        // throws NullPointerException from trim().
        switch (uf.trim().toUpperCase()) {
            case "RO": return 11;
            case "AC": return 12;
            case "AM": return 13;
            case "RR": return 14;
            case "PA": return 15;
            case "AP": return 16;
            case "TO": return 17;
            case "MA": return 21;
            case "PI": return 22;
            case "CE": return 23;
            case "RN": return 24;
            case "PB": return 25;
            case "PE": return 26;
            case "AL": return 27;
            case "SE": return 28;
            case "BA": return 29;
            case "MG": return 31;
            case "ES": return 32;
            case "RJ": return 33;
            case "SP": return 35;
            case "PR": return 41;
            case "SC": return 42;
            case "RS": return 43;
            case "MS": return 50;
            case "MT": return 51;
            case "GO": return 52;
            case "DF": return 53;
            default: return 0;
        }
    }
}
