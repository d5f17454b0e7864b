/*
 * Maps the supplier id held in Api.supplier to the ICodeSplitHelper implementation for that
 * supplier. Code that needs to split codes asks this factory for a helper instead of naming a
 * supplier class itself.
 */
package com.selrelix.appsewing.ICodeSplit;

import com.selrelix.appsewing.Uitilitys.Api;

public class CodeSplitHelperFactory {

    /**
     * Returns a helper chosen by the supplier value at the moment of the call; for example, 116
     * gives CodeSplitHelper116, while 104 gives CodeSplitHelper1 rather than a class of its own.
     */
    public static ICodeSplitHelper createCodeSplitHelper() {

        // Read on every call, with a new helper returned each time; 1 and 104 share one helper,
        // and any unlisted supplier gets CodeSplitHelper.
        switch (Api.supplier) {
            case 1:
            case 104:
                return new CodeSplitHelper1();
            case 116:
                return new CodeSplitHelper116();
            case 118:
                return new CodeSplitHelper118();
            case 103:
                return new CodeSplitHelper103();
            case 109:
                return new CodeSplitHelper109();
            case 110:
                return new CodeSplitHelper110();
            case 111:
                return new CodeSplitHelper111();
            case 112:
                return new CodeSplitHelper112();
            case 113:
                return new CodeSplitHelper113();
            case 105:
                return new CodeSplitHelper105();
            case 121:
                return new CodeSplitHelper121();
            default:
                return new CodeSplitHelper();
        }
    }
}
