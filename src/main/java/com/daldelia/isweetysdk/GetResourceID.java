/*
 * Resolves layout, id, drawable and string resources by name at runtime, through getIdentifier
 * against the package of a Context stored by Create. Create keeps the first instance; later calls
 * return it without replacing the context, so that first context serves all lookups. The static
 * lookups read that context, so Create must run before any of them. An unknown name yields 0 from
 * the id methods, and getString passes that 0 on to Resources.getString, which throws
 * Resources.NotFoundException.
 */
package com.daldelia.isweetysdk;

import android.content.Context;

class GetResourceID {
    //---Singleton---
    private static GetResourceID instance;
    private static Context mcontext;

    public static GetResourceID Create(Context ctx){
        if(instance == null){
            instance = new GetResourceID(ctx);
            return instance;
        }
        return instance;
    }

    //---initial data---
    private GetResourceID(Context ctx){
        mcontext = ctx;
    }

    //---get resource by layout name---
    public static int getResidByLayout(String layoutname){
        int LAYOUT_ID = mcontext.getResources().getIdentifier(layoutname, "layout",
                mcontext.getPackageName());
        return LAYOUT_ID;
    }

    //---get resource by id---
    public static int getResidById(String id){
        int ID = mcontext.getResources().getIdentifier(id, "id",
                mcontext.getPackageName());
        return ID;
    }

    //---get resource by drawabl name---
    public static int getResidByDrawable(String resname){
        int DRAWABLE_ID = mcontext.getResources().getIdentifier(resname, "drawable",
                mcontext.getPackageName());
        return DRAWABLE_ID;
    }

    //---get resource by string name---
    public static String getString(String idname){
        int stringId = mcontext.getResources().getIdentifier(idname, "string",
                mcontext.getPackageName());
        return mcontext.getResources().getString(stringId);
    }
}
