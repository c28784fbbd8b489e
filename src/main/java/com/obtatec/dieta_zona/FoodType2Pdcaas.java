/*
 * Maps an integer food type to a float factor: types 6 to 11 get fixed values below 1, and every
 * other type, including 99, yields 1.0.
 */
package com.obtatec.dieta_zona;

public class FoodType2Pdcaas
{

    //---CONVERTE L'ID DEL CIBO NEL CORRISPONDENTE EAAS//
    public float Conversion(Integer type)
    {
        float conversion = 1.0f;

        if(type==6){conversion = 0.7f;}
        if(type==7){conversion = 0.69f;}
        if(type==8){conversion = 0.55f;}
        if(type==9){conversion = 0.3f;}
        if(type==10 || type==11){conversion = 0.5f;}
        if(type==99){conversion = 1.0f;}

        return conversion;
    }

}
