/*
 * A header that adds three ints to the bytes BaseHeader produces, built through a Builder whose
 * setters chain and default each value to 0.
 */
package unnamed;

final class ChunkHeader
  extends BaseHeader
{
  private final int first;
  private final int second;
  private final int third;
  
  private ChunkHeader(Builder builder)
  {
    super(builder);
    this.first = builder.first;
    this.second = builder.second;
    this.third = builder.third;
  }
  
  protected int getThird()
  {
    return this.third;
  }
  
  protected int getFirst()
  {
    return this.first;
  }
  
  protected int getSecond()
  {
    return this.second;
  }
  
  @Override
  protected byte[] toBytes()
  {
    // The three values go at offsets 16, 20 and 24, after what BaseHeader.toBytes fills, so its
    // array must be long enough for writes at those offsets.
    byte[] bytes = super.toBytes();
    ByteUtils.writeInt(this.first, bytes, 16);
    ByteUtils.writeInt(this.second, bytes, 20);
    ByteUtils.writeInt(this.third, bytes, 24);
    return bytes;
  }
  
  protected static class Builder
    extends BaseHeader.Builder
  {
    private int first = 0;
    private int second = 0;
    private int third = 0;
    
    protected Builder()
    {
      // Passes 0 to BaseHeader.Builder; the three fields stay 0 unless their setters run.
      super(0);
    }
    
    protected BaseHeader build()
    {
      return new ChunkHeader(this);
    }
    
    @Override
    protected Builder self()
    {
      return this;
    }
    
    protected Builder setSecond(int second)
    {
      this.second = second;
      return this;
    }
    
    protected Builder setThird(int third)
    {
      this.third = third;
      return this;
    }
    
    protected Builder setFirst(int first)
    {
      this.first = first;
      return this;
    }
  }
}
