///////////////////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////////////// classes

public class MathVector
{
    //////////////////////////////////////////////////////////////////////////protected
    
    /////////////V a r i a b l e s
    protected double dX, dY;
    
    //////////////////////////////////////////////////////////////////////////public Vector
    public MathVector()
    {
        this.dY = 0;
        this.dX = 0;
    }
    
    //////////////////////////////////////////////////////////////////////////public Vector
    public MathVector (double dX, double dY)
    {
        this.dX = dX;
        this.dY = dY;
    }
    
    //////////////////////////////////////////////////////////////////////////public toString
    @Override
    public String toString()
    {
        return "Vector(" + dX + ", " + dY + ")";
    }

    //////////////////////////////////////////////////////////////////////////Vector public length
    // Returns the length of the vector
    public double length()
    {
        // Square root of the sum of squares; a (3, 4) vector gives 5. The zero vector gives 0.
        return Math.sqrt(this.dX * this.dX
                         + this.dY * this.dY);
    }
    
    //////////////////////////////////////////////////////////////////////////Vector public add
    public MathVector add(MathVector vector)
    {
        // Returns a new vector and leaves both operands unchanged, so vectors can be shared
        // without copying.
        return new MathVector(this.dX + vector.dX,
                              this.dY + vector.dY );
    }
    
    //////////////////////////////////////////////////////////////////////////Vector public sub
    public MathVector sub(MathVector vector)
    {
        // Result is this minus the argument, so a.sub(b) points from b towards a.
        return new MathVector(this.dX - vector.dX,
                              this.dY - vector.dY );
    }
    
    //////////////////////////////////////////////////////////////////////////Vector public scale
    public MathVector scale(double factor)
    {
        // A negative factor flips the direction; a factor of 0 yields the zero vector.
        return new MathVector(this.dX * factor,
                              this.dY * factor);
    }
    
    //////////////////////////////////////////////////////////////////////////Vector public normalize
    // Returns a unit vector, or the zero vector if this vector has no length
    public MathVector normalize()
    {
        MathVector result = new MathVector();
        double length = Math.sqrt(this.dX * this.dX
                                  + this.dY * this.dY);
        
        // Guards the division below; without it a zero vector would produce NaN components instead
        // of (0, 0).
        if (length != 0)
        {
            result.dX = this.dX / length;
            result.dY = this.dY / length;
        }
        return result;
    }
    
    //////////////////////////////////////////////////////////////////////////Vector public dotProduct
    public double dotProduct(MathVector vector)
    {
        // For two unit vectors this is the cosine of the angle between them; 0 means
        // perpendicular.
        return ( (this.dX * vector.dX)
                 + (this.dY * vector.dY));
    }
}
