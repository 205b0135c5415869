package JP.co.obnevio.caddies.jomt.jmodel;

public interface IDependencyPresentation extends IBinaryRelationPresentation {
}
