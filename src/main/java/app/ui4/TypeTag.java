package app.ui4;

/**
 * An enum-like set of tags, each with its own ordinal.
 */
public class TypeTag {

    /**
     * Must be declared before the tags. Static initializers run in textual order, so a later
     * declaration would reset the counter to 0 after the tags were numbered.
     */
    private static int nextOrdinal = 0;
    public static final TypeTag POINT = new TypeTag();
    public static final TypeTag LINE = new TypeTag();
    public static final TypeTag TYPE_D_LC = new TypeTag();
    public static final TypeTag TYPE_E_LC = new TypeTag();
    public static final TypeTag TYPE_F_LC = new TypeTag();
    public static final TypeTag TYPE_G_LC = new TypeTag();
    public static final TypeTag TYPE_H_LC = new TypeTag();
    public static final TypeTag TYPE_I_LC = new TypeTag();
    public static final TypeTag TYPE_J_LC = new TypeTag();
    public static final TypeTag TYPE_K_LC = new TypeTag();
    public static final TypeTag TYPE_L_LC = new TypeTag();
    public static final TypeTag TYPE_M_LC = new TypeTag();
    public static final TypeTag TYPE_N_LC = new TypeTag();
    public static final TypeTag TYPE_O_LC = new TypeTag();
    public static final TypeTag TYPE_P_LC = new TypeTag();
    public static final TypeTag TYPE_Q_LC = new TypeTag();
    public static final TypeTag TYPE_R_LC = new TypeTag();
    public static final TypeTag TYPE_S_LC = new TypeTag();
    public static final TypeTag TYPE_T_LC = new TypeTag();
    public static final TypeTag TYPE_U_LC = new TypeTag();
    public static final TypeTag TYPE_V_LC = new TypeTag();
    public static final TypeTag TYPE_W_LC = new TypeTag();
    public static final TypeTag TYPE_X_LC = new TypeTag();
    public static final TypeTag TYPE_Y_LC = new TypeTag();
    public static final TypeTag TYPE_Z_LC = new TypeTag();
    public static final TypeTag TYPE_A = new TypeTag();
    public static final TypeTag TYPE_B = new TypeTag();
    public static final TypeTag TYPE_C = new TypeTag();
    public static final TypeTag TYPE_D = new TypeTag();
    public static final TypeTag TYPE_E = new TypeTag();
    public static final TypeTag TYPE_F = new TypeTag();
    public static final TypeTag TYPE_G = new TypeTag();
    public static final TypeTag TYPE_H = new TypeTag();
    public static final TypeTag TYPE_I = new TypeTag();
    public static final TypeTag TYPE_J = new TypeTag();
    public static final TypeTag TYPE_K = new TypeTag();
    public static final TypeTag TYPE_L = new TypeTag();
    public static final TypeTag TYPE_M = new TypeTag();
    public static final TypeTag TYPE_N = new TypeTag();
    public static final TypeTag TYPE_O = new TypeTag();
    public static final TypeTag TYPE_P = new TypeTag();
    public static final TypeTag TYPE_Q = new TypeTag();
    public static final TypeTag TYPE_R = new TypeTag();
    public static final TypeTag TYPE_S = new TypeTag();
    public static final TypeTag TYPE_T = new TypeTag();
    public static final TypeTag TYPE_U = new TypeTag();
    public static final TypeTag TYPE_V = new TypeTag();
    public static final TypeTag TYPE_W = new TypeTag();
    public static final TypeTag TYPE_X = new TypeTag();
    public static final TypeTag TYPE_Y = new TypeTag();
    public static final TypeTag TYPE_Z = new TypeTag();
    public static final TypeTag TYPE_AA = new TypeTag();
    public static final TypeTag TYPE_AB = new TypeTag();
    public static final TypeTag TYPE_AC = new TypeTag();
    public static final TypeTag TYPE_AD = new TypeTag();
    public static final TypeTag TYPE_AE = new TypeTag();
    public static final TypeTag TYPE_AF = new TypeTag();
    public static final TypeTag TYPE_AG = new TypeTag();
    public static final TypeTag TYPE_AH = new TypeTag();
    public static final TypeTag TYPE_AI = new TypeTag();
    public static final TypeTag TYPE_AJ = new TypeTag();
    public static final TypeTag TYPE_AK = new TypeTag();
    public static final TypeTag TYPE_AL = new TypeTag();
    public static final TypeTag TYPE_AM = new TypeTag();
    public static final TypeTag TYPE_AN = new TypeTag();
    public static final TypeTag TYPE_AO = new TypeTag();
    public static final TypeTag TYPE_AP = new TypeTag();
    public static final TypeTag TYPE_AQ = new TypeTag();
    public static final TypeTag TYPE_AR = new TypeTag();
    public static final TypeTag TYPE_AS = new TypeTag();
    public static final TypeTag TYPE_AT = new TypeTag();
    public static final TypeTag TYPE_AU = new TypeTag();
    public static final TypeTag TYPE_AV = new TypeTag();
    public static final TypeTag TYPE_AW = new TypeTag();
    /**
     * COUNT below reads the counter after this last tag, giving 75. A tag declared after COUNT
     * would get an ordinal not below COUNT.
     */
    public static final TypeTag TYPE_AX = new TypeTag();

    /**
     * How many tags there are.
     */
    public static final int COUNT = nextOrdinal;

    /**
     * The ordinal of this tag.
     */
    public final int ordinal = nextOrdinal++;

    /**
     * Private, so the tags above are the only instances and ordinals 0 to 74 are all taken.
     */
    private TypeTag() {
    }
}
