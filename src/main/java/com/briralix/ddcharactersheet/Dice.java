package com.briralix.ddcharactersheet;

import java.util.Random;

public class Dice {
    public static final Random random = new Random();

    /**
     * sides must be at least 1, or nextInt throws IllegalArgumentException.
     */
    private static int roll(int sides) {
        //roll between 1 and sides to represent roll of dice with 1 to sides on each face
        return random.nextInt(sides) + 1;
    }

    public static int rollD4 (int numRolls){
        int sum = 0;

        for (int i = 0; i < numRolls; i++){
            sum += roll(4);
        }

        return sum;
    }

    public static int rollD6 (int numRolls){
        int sum = 0;

        for (int i = 0; i < numRolls; i++){
            sum += roll(6);
        }

        return sum;
    }

    public static int rollD8 (int numRolls){
        int sum = 0;

        for (int i = 0; i < numRolls; i++){
            sum += roll(8);
        }

        return sum;
    }

    public static int rollD10 (int numRolls){
        int sum = 0;

        for (int i = 0; i < numRolls; i++){
            sum += roll(10);
        }

        return sum;
    }

    public static int rollD12 (int numRolls){
        int sum = 0;
        for (int i = 0; i < numRolls; i++){
            sum += roll(12);
        }
        return sum;
    }

    /**
     * A numRolls of zero or less skips the loop and returns 0. For example rollDX(2, 6) gives 2 to
     * 12.
     */
    public static int rollDX (int numRolls, int sizeOfDice){
        int sum = 0;
        for (int i = 0; i < numRolls; i++){
            sum += roll(sizeOfDice);
        }
        return sum;
    }

    //same as rollDX but subtracts each roll, giving a negative total
    public static int rollDXNegative (int numRolls, int sizeOfDice){
        int sum = 0;
        for (int i = 0; i < numRolls; i++){
            sum -= roll(sizeOfDice);
        }
        return sum;
    }

    public static int roll4D6DropLowest (){
        int[] arr = new int[4];

        for (int i = 0; i < arr.length; i++){
            arr[i] = roll(6);
        }

        //moves the lowest roll to index 0 so the other three can be summed
        int min = arr[0];

        // Each swap keeps the smallest value seen so far at index 0 and moves the old minimum to
        // index i, so no roll is lost. Rolls 5,3,6,2 end as 2,5,6,3, and the sum below is 14.
        for (int i = 1; i < arr.length; i++){
            if (arr[i] < min){
                arr[0] = arr[i];
                arr[i] = min;
                min = arr[0];
            }
        }

        // Result ranges from 3 to 18.
        return arr[1] + arr[2] + arr[3];
    }

    //2 = 3d6, 3 = 1d20, anything else = 4d6 drop lowest
    public static int rollType (int rollType){
        switch (rollType){
            case 2:
                return rollD6(3);
            case 3:
                return rollDX(1, 20);
            default:
                return roll4D6DropLowest();
        }
    }
}
